/*
 * Provides a Swing data-entry form for master agreements. The header holds a code, a description,
 * an optional user-group restriction, and either a linked customer or a free-text owner with
 * country, address, phone and e-mail; tabs hold the linked contracts, validity dates, remark and
 * history. jbInit builds the widgets through initialize and lays them out, mapObjectToScreen fills
 * them from a MasterAgreement, and mapScreenToObject writes them back. load, create, store and
 * remove delegate to the customer manager of ProxyAppServer. The customer/owner radio group
 * decides which header fields are enabled and required, and the chosen country decides the phone
 * mask that isValidPhoneFax checks.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ValidateEmailException;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.applicationaccess.UserGroupComboBox;
import obvatia.forms.contract.ContractMasterAgreementTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Fields below are shared by the mapping, listener, layout and validation methods, so a widget
 * change usually touches several of them; mode and access-level checks use the inherited getMode
 * and getAccessLevel.
 */
public class JMasterAgreement extends JABSPresentationObject {

	//----------fields----------
	private static final long serialVersionUID = 1L;
	//---header---
	private JLabel lblCode; 
	/**
	 * Search field for the agreement code; mapScreenToObject takes the code from its text, and
	 * setMode switches its own mode between 1 and 2.
	 */
	public JABSMasterAgreementSearchField srfMasterAgreement;
	/**
	 * When checked, cmbUserGroup is enabled and its selection is stored as the agreement's user
	 * group; unchecked stores null.
	 */
	private JABSCheckBox cbOnlyMaintained;
	/**
	 * Created in initialize from fixInfoComBo, the list filled by setSistemSettings_Modules.
	 */
	private UserGroupComboBox cmbUserGroup;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	
	private JABSFaddingLabel flOwner;
	/**
	 * Radio group with value 1 for a linked customer (srfCustomer) and 2 for a free-text owner
	 * with its own country, address, phone and e-mail; see CustomerRBBtnGroup and
	 * actionCustomerRBChanged.
	 */
	ABSRBBtnGroup rbgroup;
	
	private JLabel lblCustomer;
	/**
	 * Filtered for master agreements and active customers; a selection runs srfCustomerChanged
	 * through CustomerChanged.
	 */
	private JABSCustomerSearchField srfCustomer;
	

	private JLabel lblOwner;
	/**
	 * Free-text owner name, enabled and required only while rbgroup is 2.
	 */
	private JABSStringTextField txtOwner;

	private JLabel lblCountry;
	/**
	 * Every item event from this combo recomputes the phone mask through setPhoneFax.
	 */
	private CountryComboBox cmbCountry;
	
	/**
	 * Only street, zip code, state and city of this panel are laid out in the header;
	 * mapObjectToScreen and actionCustomerRBChanged also touch txtAddress2.
	 */
	protected GenericAddressPanel masterAgreementAddressPanel;
	private JLabel lblZipCodeState;
	private JLabel lblCity;
	private JLabel lblPhoneNumber;
	/**
	 * May hold the phone mask itself as a red placeholder instead of a number; the focus listeners
	 * in initialize add and remove that placeholder.
	 */
	private JABSStringTextField txtPhoneNumber;
	private JLabel lblEmail;	
	
	/**
	 * Its data array holds the agreement's contracts; mapObjectToScreen sets it and
	 * mapScreenToObject reads it back.
	 */
	private ContractMasterAgreementTable contractMasterAgreementTable;
	
	//---validity tab---
	
	private JABSFaddingLabel flStartOfMasterAgreement;
	
	private JLabel lblSignDate;
	/**
	 * Changing this date copies it into dfStartDate.
	 */
	private JABSDateField dfSignDate;
	
	private JLabel lblStartDate;
	private JABSDateField dfStartDate;
	
	private JLabel lblDuration;
	/**
	 * Duration in months, limited to 1..99; in mode 1 a change recomputes the scheduled end date
	 * from the start date.
	 */
	private JABSSpinField spDuration;
	private JLabel lblMonths;
	private JLabel lblMonths2;
	private JLabel lblMonths3;
	private JLabel lblTermOfNotice;
	/**
	 * Term of notice in months, 0..99; it sets the width of the yellow warning window for the
	 * scheduled end date.
	 */
	private JABSSpinField spTermOfNotice;
	private JLabel lblExtended;
	/**
	 * Toggles spExtendedAutomatic; when unchecked, mapScreenToObject stores an extension period of
	 * 0 whatever the spinner shows.
	 */
	private JABSCheckBox cbAutomaticAfter;
	private JABSSpinField spExtendedAutomatic;
	
	private JABSFaddingLabel flEndOfMasterAgreement;
	
	private JLabel lblScheduledEndDate;
	/**
	 * Background is red, yellow or green depending on how close the date is to today; the same
	 * rule is repeated in mapObjectToScreen and two listeners.
	 */
	private JABSDateField dfScheduledEndDate;
	
	private JLabel lblRenegotiationDate;
	/**
	 * Turns yellow when the date is today or earlier, white otherwise.
	 */
	private JABSDateField dfRenegotiationDate;
	
	private JLabel lblTerminationDate;
	/**
	 * Enabled only when all linked contracts allow termination; its value decides whether
	 * dfScheduledEndDate stays editable.
	 */
	private JABSDateField dfTerminationDate;
	
	//--Remark tab--
	private JABSFaddingLabel flRemarks;
	
	private JLabel lblRemark;
	/**
	 * Its text is stored on the agreement wrapped in a new StringBuffer.
	 */
	private JABSTextArea txtRemark;
	
	//--History tab--
	private MasterAgreementHistoryTable masterAgreementHistoryTable;
	

	/**
	 * Bundle "MasterAgreement_Res", loaded in jbInit before initialize, because initialize and
	 * CustomerRBBtnGroup read all label texts from it.
	 */
	private ABSResourceBundle res;
	/**
	 * Header grid built by jbInitHeader and placed above the tabs by jbInit.
	 */
	private ABSGridBagPanel ph;
	
	private JTabbedPane tabbedPane;
	/**
	 * Tab panels are created in initialize and filled by the matching jbInitTab methods.
	 */
	JPanel tabContracts;
	JPanel tabValidity;
	JPanel tabRemark;
	JPanel tabHistory;
	
	private int usePhoneFaxMask; // 0 - no mask, 1 - warn on invalid phone, 2 - reject invalid phone
	/**
	 * Phone definitions last fetched by determineMask; checkIfValidPhoneFax accepts a number that
	 * matches any one of them.
	 */
	protected List<PhoneFaxDefinition> pfdList;
	/**
	 * Cache key for determineMask; starting at -1 makes a first call with any other country ID do
	 * the lookup.
	 */
	protected long lastCountryID = -1;
	/**
	 * Mask shown as a placeholder in txtPhoneNumber; an empty string means no definition was
	 * found, null means none has been determined yet.
	 */
	protected String phoneFaxMask;
	/**
	 * Selects the national instead of the international mask of each definition; set by
	 * determineMask.
	 */
	protected boolean useNationalMask;
	/**
	 * This flag and the two below are read from server settings in the constructor and stay false
	 * when that read fails.
	 */
	protected boolean hasPhoneFaxValidation;
	protected boolean useNationalPrefix;
	protected boolean showPhoneMask;
	
	private MasterAgreement masterAgreement;
	/**
	 * Scheduled end date as loaded; validateObject compares the edited date with it, and store
	 * passes it on when contracts are to be updated.
	 */
	private Date oldScheduledEndDate;
	
	/**
	 * User groups offered by cmbUserGroup, loaded by setSistemSettings_Modules.
	 */
	private ArrayList<?> fixInfoComBo;
	private transient GenericEmailAddressPanel emailAddressPanel;
	//----------constructors----------
	public JMasterAgreement() {
		super();
	}

	public JMasterAgreement(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setParentPresentationObject(dataEntryFormIC);
		contractMasterAgreementTable.refreshToolbar();
		// Each setting is read in its own try block, so a failed read is only logged and leaves
		// that field at the default assigned just before it.
		this.usePhoneFaxMask = 0;
		try {
			usePhoneFaxMask = ProxyAppServer.getInstance().getIntegerSettingValue("USEPHONEFAXMASK");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
		
		this.hasPhoneFaxValidation = false;
		try {
			// The module check uses the code of the current business unit's plant.
			hasPhoneFaxValidation = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PHONEFAXVALIDATION");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
		
		this.useNationalPrefix = false;
		try {
			useNationalPrefix = ProxyAppServer.getInstance().getBooleanSettingValue("USENATIONALPREFIX");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
		
		this.showPhoneMask = false;
		try {
			showPhoneMask = ProxyAppServer.getInstance().getBooleanSettingValue("SHOWPHONEFAXMASK");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
	}
	
	@Override
	public void setSistemSettings_Modules() {
		// Loads user groups whose ACTIVE and AUTHRIGHTSCONTRACT conditions are both "Y"; on
		// failure fixInfoComBo keeps its previous value and the error is only logged.
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("ACTIVE", 1, "Y", 9);
			sc.addCondition("AUTHRIGHTSCONTRACT", 1, "Y", 9);
			fixInfoComBo = ProxyAppServer.getInstance().getContractMgr()
					.genericGetAll(sc, UserGroup.class);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
	}


	@Override
	protected void mapObjectToScreen(PersistentObject po) {

		// Keeps the shown agreement in the field; a null object leaves every widget unchanged.
		masterAgreement = (MasterAgreement) po;
		if(masterAgreement == null)
			return;

		srfMasterAgreement.setPersistentObject(masterAgreement);
		// The code field is editable in every mode except 2.
		srfMasterAgreement.setEnabled(getMode() != 2);
		
		// The box is checked exactly when the agreement has a user group, and the combo is
		// editable only then and outside mode 3.
		cbOnlyMaintained.setSelected(masterAgreement.getUserGroup() != null);
		cmbUserGroup.setEnabled((cbOnlyMaintained.isSelected())
				&& getMode() != 3);

		if (!cbOnlyMaintained.isSelected()) {
			cmbUserGroup.clearField();
		} else {
			cmbUserGroup.setSelectedItem(masterAgreement.getUserGroup());
		}

		txtDescription.setText(masterAgreement.getDescription());
		
		// A customer link takes precedence over an owner; when neither is set, rbgroup keeps its
		// current value and those fields are left as they are.
		if(masterAgreement.getCustomerLink() != null){
			rbgroup.setSelectedValue(1);
			// A Customer carrying only the link's number and name is built for display instead of
			// being loaded from the server.
			Customer cust = new Customer();
			cust.setNumber(masterAgreement.getCustomerLink()
					.getCustomerNumber());
			cust.setName(masterAgreement.getCustomerLink().getName());
			srfCustomer.setPersistentObject((cust), true);
			txtOwner.clearField();
		}else if(masterAgreement.getOwner() != null && !"".equals(masterAgreement.getOwner())){
			rbgroup.setSelectedValue(2);
			srfCustomer.clearField();
			txtOwner.setText(masterAgreement.getOwner());
		}
		
		// Country is editable only for an owner; without a stored country the plant's country of
		// the current business unit is shown.
		if(rbgroup.getSelectedValue() == 2){
			cmbCountry.setEnabled(true);
			if(masterAgreement.getCountry() != null){
				cmbCountry.setSelectedItem(masterAgreement.getCountry());
			}else{
				cmbCountry.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
			}
		}else{
			cmbCountry.clearField();
			cmbCountry.setEnabled(false);
		}
		
		// Address, phone and e-mail are filled only when the agreement has an Address; otherwise
		// the widgets keep their previous content.
		if(masterAgreement.getAddress() != null){
			masterAgreementAddressPanel.txtAddress1.setText(masterAgreement.getAddress().getStreet());
			masterAgreementAddressPanel.txtAddress2.setText(masterAgreement.getAddress().getStreet2());
			masterAgreementAddressPanel.txtCity.setText(masterAgreement.getAddress().getCity());
			masterAgreementAddressPanel.txtState.setText(masterAgreement.getAddress().getState());
			masterAgreementAddressPanel.txtZipCode.setText(masterAgreement.getAddress().getZipCode());
			txtPhoneNumber.setText(masterAgreement.getPhoneNumber());
			 emailAddressPanel.setEmailAddress(masterAgreement.getEmail());
			 emailAddressPanel.enableBtnOpenEmailClient();
		}
		
		//validity tab
		dfSignDate.setDate(masterAgreement.getSignDate());
		dfStartDate.setDate(masterAgreement.getStartDate());
		
		spDuration.setIntValue(masterAgreement.getDuration());
		// Duration and term of notice are editable only in mode 1.
		spDuration.setEnabled(getMode() == 1);
		spTermOfNotice.setIntValue(masterAgreement.getTermOfNotice());
		spTermOfNotice.setEnabled(getMode() == 1);
		// The checkbox follows the stored period: a period of 12 checks it and enables the spinner
		// showing 12, a period of 0 unchecks it and disables the spinner.
		cbAutomaticAfter.setSelected(masterAgreement.getAutExtensionPeriod() > 0);
		spExtendedAutomatic.setIntValue(masterAgreement.getAutExtensionPeriod());
		spExtendedAutomatic.setEnabled(cbAutomaticAfter.isSelected());
		
		dfScheduledEndDate.setDate(masterAgreement.getScheduledDate());
		// Snapshot of the loaded end date, used later by validateObject and store.
		oldScheduledEndDate = masterAgreement.getScheduledDate();
		dfScheduledEndDate.setEnabled( ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), new Date(System.currentTimeMillis())) > 0);
		
		// With a term of notice of 3 months, an end date already past or today is red, one two
		// months ahead is yellow, and one five months ahead is green.
		if(ABSUtil.compareSQLDates(dfScheduledEndDate.getSQLDate(), new Date(System.currentTimeMillis())) <= 0) {
			dfScheduledEndDate.setBackground(Color.RED);
		} else if(ABSUtil.compareSQLDates(dfScheduledEndDate.getSQLDate(), ABSUtil.getDatePlusMonths(new Date(System.currentTimeMillis()), spTermOfNotice.getIntValue())) <= 0) {
			dfScheduledEndDate.setBackground(Color.YELLOW);
		} else {
			dfScheduledEndDate.setBackground(Color.GREEN);
		}
		dfRenegotiationDate.setDate(masterAgreement.getRenegotiationDate());
		dfTerminationDate.setDate(masterAgreement.getTerminationDate());
		// Renegotiation is editable only when the stored termination date equals
		// ABSUtil.getABSMaxDate().
		dfRenegotiationDate.setEnabled( ABSUtil.compareSQLDates(masterAgreement.getTerminationDate(), ABSUtil.getABSMaxDate()) == 0);
		
		// termination is only allowed when every contract is in status 40 or 50
		boolean shouldTerminationBeEnabled = true;
		if(masterAgreement.getContracts() != null){
			Iterator<Contract> it = masterAgreement.getContracts().iterator();
			while(it.hasNext()){
				Contract contract = it.next();
				// A contract without a status does not block termination, and a null or empty
				// contract list leaves it enabled.
				if(contract.getStatus() != null && ! ("40".equals(contract.getStatus().getCode()) || "50".equals(contract.getStatus().getCode()))){
					shouldTerminationBeEnabled = false;
				}
			}
		}

		dfTerminationDate.setEnabled(shouldTerminationBeEnabled);
		
		//remark tab
		txtRemark.setText(masterAgreement.getRemark() != null ? masterAgreement.getRemark().toString() : "");
		
		//history tab
		if(masterAgreement.getID() > 0){
			// History is loaded only for a saved agreement (ID above 0); otherwise the table gets
			// ID -1 and is emptied.
			masterAgreementHistoryTable.setMasterAgreementID(masterAgreement.getID());
			masterAgreementHistoryTable.populate();
		}else{
			masterAgreementHistoryTable.setMasterAgreementID(-1);
			masterAgreementHistoryTable.clearTable();
		}
		
		//contract tab
		contractMasterAgreementTable.getTableModel().setDataArray(masterAgreement.getContracts());
		// Selects the first contract row when there is at least one.
		if(contractMasterAgreementTable.getTableModel().getRowCount() > 0){
			contractMasterAgreementTable.getTable().setRowSelectionInterval(0,0);
		}
	}
	
	@Override
	protected void mapScreenToObject(PersistentObject po) {		
		// Writes the widgets into the given object; null is ignored.
		if (po == null)
			return;
	
		MasterAgreement masterAgreement = (MasterAgreement) po;
		masterAgreement.setCode(srfMasterAgreement.getText());
		masterAgreement.setDescription(txtDescription.getText());
		
		// Stores a user group only while the restriction box is checked, otherwise clears it.
		if (cbOnlyMaintained.isSelected())
			masterAgreement.setUserGroup((UserGroup) cmbUserGroup
					.getSelectedItem());
		else
			masterAgreement.setUserGroup(null);
		
		if(rbgroup.getSelectedValue() == 1){
			// Customer mode stores a link built from the selected customer's ID only, or null when
			// none is selected, and blanks owner, country, address, phone and e-mail.
			masterAgreement.setCustomerLink(srfCustomer.getPersistentObject() != null ? new CustomerLink(((Customer)srfCustomer.getPersistentObject()).getID()) : null);
			masterAgreement.setCountry(null);
			masterAgreement.setOwner("");
			masterAgreement.setAddress(null);
			masterAgreement.setPhoneNumber("");
			masterAgreement.setEmail("");
		}else{
			masterAgreement.setCustomerLink(null);
			
			masterAgreement.setOwner(txtOwner.getText());
			masterAgreement.setCountry(((Country)cmbCountry.getSelectedItem()));
			
			// Owner mode replaces any previous Address with a new one built from the panel fields.
			masterAgreement.setAddress(new Address());
			masterAgreement.getAddress().setStreet(masterAgreementAddressPanel.txtAddress1.getText());
			masterAgreement.getAddress().setCity(masterAgreementAddressPanel.txtCity.getText());
			masterAgreement.getAddress().setState(masterAgreementAddressPanel.txtState.getText());
			masterAgreement.getAddress().setZipCode(masterAgreementAddressPanel.txtZipCode.getText());
			
			masterAgreement.setPhoneNumber(txtPhoneNumber.getText());
			 masterAgreement.setEmail(emailAddressPanel.getEmailAddress());
		}
		
		//validity tab
		masterAgreement.setSignDate(dfSignDate.getSQLDate());
		masterAgreement.setStartDate(dfStartDate.getSQLDate());
		
		masterAgreement.setDuration(spDuration.getIntValue());
		masterAgreement.setTermOfNotice(spTermOfNotice.getIntValue());
		// The stored period is 0 whenever the checkbox is unchecked.
		masterAgreement.setAutExtensionPeriod(cbAutomaticAfter.isSelected() ? spExtendedAutomatic.getIntValue() : 0);

		masterAgreement.setScheduledEndDate(dfScheduledEndDate.getSQLDate());
		masterAgreement.setRenegotiationDate(dfRenegotiationDate.getSQLDate());
		masterAgreement.setTerminationDate(dfTerminationDate.getSQLDate());
		
		//remark tab
		StringBuffer sb = new StringBuffer();
		sb.append(txtRemark.getText());
		masterAgreement.setRemark(sb);
		
		// Contracts are taken back from the contract table, so edits made there are saved with the
		// agreement.
		masterAgreement.setContracts(contractMasterAgreementTable.getTableModel().getDataArray());
	}
	
	@Override
	public PersistentObject load(long oID) {
		// Returns null when the load fails; the exception is only printed.
		try 
  	   {
           MasterAgreement masterAgreement = (MasterAgreement) ProxyAppServer.getInstance().getCustomerMgr().genericLoad( oID, MasterAgreement.class );
           return masterAgreement;
       }catch( Exception e ) {
           e.printStackTrace();  
  	   }  
	    return null;
	}
	
	@Override
	public void store() throws Exception {
		MasterAgreement masterAgreement = (MasterAgreement) getCurrentObject();
		
		
		// For a saved agreement whose contracts still carry the old end date, the user is asked
		// whether to update them; only Yes flags the object and attaches the old date, and the
		// update runs either way.
		if(currentObject.getID() > 0 && ProxyAppServer.getInstance().getCustomerMgr().existsContractsWithOldScheduledEndDate(currentObject.getID(), ABSUtil.fromDateToLong(oldScheduledEndDate))){
			int ret = JOptionPane.showConfirmDialog(this, res.getString("questionChangeEndDateForContracts"), res.getString("Question"), JOptionPane.YES_NO_OPTION);
			if(ret == JOptionPane.YES_OPTION){
				((MasterAgreement) currentObject).setShouldUpdateContracts(true);
				((MasterAgreement) currentObject).setOldScheduledEndDate(oldScheduledEndDate);
			}
		}
		
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate( masterAgreement );
	}
	
	@Override
    public void setMode(int mode)
    {
        // Mode 3 puts the code search field into mode 1, any other mode into mode 2; the null
        // checks cover calls made before initialize has created the field.
        super.setMode(mode);
        if(getMode() == 3){
        	if(srfMasterAgreement != null){
        		srfMasterAgreement.setMode(1);
        	}
        }else{
        	if(srfMasterAgreement != null){
        		srfMasterAgreement.setMode(2);
        	}
        }
    }
	
	@Override
	public void create() throws Exception {
		// Exceptions from the server propagate to the caller.
		ProxyAppServer.getInstance().getCustomerMgr().genericCreate(getCurrentObject());
	}
	
	@Override
	public void remove() {
		try{
			// A ServerArchipelException is printed and swallowed, so the caller is not told that
			// the delete failed.
			ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), MasterAgreement.class);
		}catch(ServerArchipelException ex){
			ex.printStackTrace();
		}

	}
	
	/**
	 * Creates all widgets and wires their listeners; it reads res and fixInfoComBo, so both must
	 * be ready before jbInit calls it.
	 */
	protected void initialize(){
		tabContracts = new JPanel(new BorderLayout()); 
		tabValidity = new JPanel(new BorderLayout());
		tabRemark = new JPanel(new BorderLayout());
		tabHistory = new JPanel(new BorderLayout());
		this.lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode"));
		this.srfMasterAgreement = new JABSMasterAgreementSearchField();
  	    this.srfMasterAgreement.setPreferredSize ( ABSGridBagPanel.MEDIUM_FIELD );
  	    this.srfMasterAgreement.setUppercase(true);
  	    this.srfMasterAgreement.setDisplayOneColumn(true);
  	    this.srfMasterAgreement.setNoOfChars(15);
  	    
  	    this.cbOnlyMaintained = new JABSCheckBox( res.getString("cbOnlyMaintained"));
  	    this.cbOnlyMaintained.addActionListener(new ActionListener(){
  		
  	    	@Override
  	    	public void actionPerformed(ActionEvent e) {
	    		// Checking the box preselects the logged-in user's group from the system user
	    		// profile.
	    		if (cbOnlyMaintained.isSelected()) {
	    			cmbUserGroup.setSelectedItem(ProxyAppServer
	    					.getInstance().getSysUserProfile().getUserGroup());
	    			cmbUserGroup.setEnabled(true);
	    		} else {
	    			cmbUserGroup.setSelectedNullItem();
	    			cmbUserGroup.setEnabled(false);
	    		}
	    	}
	    });
  	    // Starts unchecked with the combo disabled until an agreement is mapped or the box is
  	    // clicked.
  	    this.cbOnlyMaintained.setSelected(false);
	    this.cmbUserGroup = UserGroupComboBox.createComboBox(fixInfoComBo);
  	    this.cmbUserGroup.setPreferredSize ( ABSGridBagPanel.MEDIUM_2_FIELD );
  	    this.cmbUserGroup.setEnabled(false);
  	    
  	    this.lblDescription = new JLabel();
  	    lblDescription.setText(res.getString("lblDescription"));	    
  	    this.txtDescription = new JABSStringTextField();
  	    this.txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  	    this.txtDescription.setNoOfChars(50);
  	    lblDescription.setLabelFor(txtDescription);
  	    // Description is mandatory.
  	    this.txtDescription.setNotNull(true);
  	    
  	 
  	 this.flOwner = new JABSFaddingLabel();
	    flOwner.setText(res.getString("flOwner"));
  	    
  	    this.lblCustomer = new JLabel();
  	    this.lblCustomer.setText(res.getString("lblCustomer"));
  	    this.srfCustomer = new JABSCustomerSearchField();
  	    this.srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  	    this.srfCustomer.addActionListener(new CustomerChanged());
  	    this.srfCustomer.setFilterForMasterAgreement("filterForMasterAgreement");
  	    this.srfCustomer.setFilterForActive(true);
  	    this.lblCustomer.setLabelFor(srfCustomer);
  	    
  	    this.lblOwner = new JLabel();
  	    lblOwner.setText(res.getString("lblOwner"));
  	    this.txtOwner = new JABSStringTextField();
  	    this.txtOwner.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  	    this.lblOwner.setLabelFor(txtOwner);
  	    
  	    this.lblCountry = new JLabel();
  	    this.lblCountry.setText(res.getString("lblCountry"));
  	    this.cmbCountry = CountryComboBox.createComboBox(null, true);
  	    this.cmbCountry.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  	    // A JComboBox fires item events for both deselection and selection, so setPhoneFax can run
  	    // twice per change; the country cache in determineMask keeps the second run cheap.
  	    this.cmbCountry.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e){
				setPhoneFax();
			}
		});
  	    this.lblCountry.setLabelFor(cmbCountry);
  	    
  	    // The address panel is created with the plant's country of the current business unit.
  	    this.masterAgreementAddressPanel = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
  	  this.masterAgreementAddressPanel.lblAddress1.setText(res.getString("lblAddress"));
  	    this.lblZipCodeState = new JLabel();
  	    this.lblZipCodeState.setText(res.getString("lblZipCodeState"));
  	    this.masterAgreementAddressPanel.txtZipCode.setPreferredSize(ABSGridBagPanel.MEDIUM_5_FIELD);
  	    this.masterAgreementAddressPanel.txtState.setPreferredSize(ABSGridBagPanel.MEDIUM_5_FIELD);
  	    this.masterAgreementAddressPanel.txtCity.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
  	    this.lblCity = new JLabel();
  	    this.lblCity.setText(res.getString("lblCity"));
  	    
  	    this.lblPhoneNumber = new JLabel();
  	    this.lblPhoneNumber.setText(res.getString("lblPhoneNumber"));
  	  this.txtPhoneNumber = new JABSStringTextField();
	  this.txtPhoneNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	  // Phone starts as required; actionCustomerRBChanged later makes it required only for an
	  // owner.
	  this.txtPhoneNumber.setNotNull(true);
  	   this.txtPhoneNumber.addFocusListener(new FocusAdapter() {

  			@Override
  			public void focusLost(FocusEvent e) {
  				// On focus loss a missing mask is determined from the selected country or else
  				// from the selected customer's country, then the number is checked with validate
  				// false so mask mode 1 can show a warning.
  				if (phoneFaxMask == null || phoneFaxMask.equals("")) {
  					if (cmbCountry != null && cmbCountry.getSelectedItem() != null) {
  						determineMask(((Country) cmbCountry.getSelectedItem()).getID());
  					} else if (srfCustomer.getSelectedCustomer() != null && srfCustomer.getSelectedCustomer().getCountry() != null) {
  						determineMask(srfCustomer.getSelectedCustomer().getCountry().getID());
  					}
  				}
  				isValidPhoneFax(txtPhoneNumber, false);
  			}
  			@Override
  			public void focusGained(FocusEvent e) {
  				// On focus gain the mask is re-determined only when it is an empty string, not
  				// when it is null.
  				if (phoneFaxMask != null && phoneFaxMask.equals("")) {
  					if (cmbCountry.getSelectedItem() != null) {
  						determineMask(((Country) cmbCountry.getSelectedItem()).getID());
  					} else if (srfCustomer.getSelectedCustomer() != null && srfCustomer.getSelectedCustomer().getCountry() != null) {
  						determineMask(srfCustomer.getSelectedCustomer().getCountry().getID());
  					}
  				}
  				if (phoneFaxMask != null && !phoneFaxMask.equals("")) {
  					// Text equal to the mask is the placeholder, so it is removed and the colour
  					// reset before typing.
  					if (txtPhoneNumber.getText().equals(phoneFaxMask)) {
  						txtPhoneNumber.setText("");
  						txtPhoneNumber.setForeground(Color.black);
  					}
  					// A field holding "?" is replaced by the mask shown in red.
  					if (txtPhoneNumber.getText().equals("?")) {
  						txtPhoneNumber.setText(phoneFaxMask);
  						txtPhoneNumber.setForeground(ABSStyleProperties.NEW_RED_COLOR);
  					}
  				}
  			}
  		});
  	    lblPhoneNumber.setLabelFor(txtPhoneNumber);
  	    
  	    this.lblEmail = new JLabel();
  	    this.lblEmail.setText(res.getString("lblEmail"));
  	    	
  	    emailAddressPanel = new GenericEmailAddressPanel();
  	emailAddressPanel.getTxtEmailAddress().setNotNull(true);
  	    this.lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());
  	    
  	    this.rbgroup = new CustomerRBBtnGroup().createABSRBBtnGroup();
  	    this.rbgroup.addPropertyChangeListener(new CustomerChangeListener());
  	    // Customer mode is the default until an agreement or user choice changes it.
  	    this.rbgroup.setSelectedValue(1);
  	    
  	    contractMasterAgreementTable = new ContractMasterAgreementTable(this);
  	    //------------------validity tab------------------
  		this.flStartOfMasterAgreement = new JABSFaddingLabel();
  		this.flStartOfMasterAgreement.setText(res.getString("lblStartOfMasterAgreement"));
  		this.flEndOfMasterAgreement = new JABSFaddingLabel();
  		this.flEndOfMasterAgreement.setText(res.getString("lblEndOfMasterAgreement"));
  		
  		this.lblStartDate = new JLabel();
  		this.lblStartDate.setText(res.getString("lblStartDate"));
  		this.dfStartDate = new JABSDateField();
  		this.dfStartDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  		this.lblStartDate.setLabelFor(dfStartDate);
  		
  		this.lblSignDate = new JLabel();
  		this.lblSignDate.setText(res.getString("lblSignDate"));
  		this.dfSignDate = new JABSDateField();
  		this.dfSignDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  		this.lblSignDate.setLabelFor(dfSignDate);
  		// Changing the sign date overwrites any start date entered before; validateObject requires
  		// the start date not to be earlier than the sign date.
  		this.dfSignDate.addDateChangeListener(new DateChangeListener() {
			
			@Override
			public void dateChanged(DateChangeEvent e) {
				dfStartDate.setDate(dfSignDate.getSQLDate());
			}
		});
  		
  		this.lblDuration = new JLabel();
  		this.lblDuration.setText(res.getString("lblDuration"));
  		this.spDuration = new JABSSpinField();
  		this.spDuration.setMinMaxValues(1, 99);
  		this.spDuration.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
  		// In mode 1 the end date becomes start date plus duration; with a duration of 24 it lands
  		// two years after the start date.
  		spDuration.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				if(getMode() == 1)
					dfScheduledEndDate.setDate(ABSUtil.getDatePlusMonths(dfStartDate.getSQLDate(), spDuration.getIntValue()));
			}
		});
  		this.lblDuration.setLabelFor(spDuration);
  		this.lblMonths2 = new JLabel();
  		this.lblMonths2.setText(res.getString("lblMonths"));
  		this.lblTermOfNotice = new JLabel();
  		this.lblTermOfNotice.setText(res.getString("lblTermOfNotice"));
  		this.spTermOfNotice = new JABSSpinField();
  		this.spTermOfNotice.setMinMaxValues(0, 99);
  		this.spTermOfNotice.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
  		
  		// Recolours the end date because the yellow window depends on the term of notice.
  		spTermOfNotice.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				if(ABSUtil.compareSQLDates(dfScheduledEndDate.getSQLDate(), new Date(System.currentTimeMillis())) <= 0) {
					dfScheduledEndDate.setBackground(Color.RED);
				} else if(ABSUtil.compareSQLDates(dfScheduledEndDate.getSQLDate(), ABSUtil.getDatePlusMonths(new Date(System.currentTimeMillis()), spTermOfNotice.getIntValue())) <= 0) {
					dfScheduledEndDate.setBackground(Color.YELLOW);
				} else {
					dfScheduledEndDate.setBackground(Color.GREEN);
				}
			}
		});
  		
  		this.lblTermOfNotice.setLabelFor(spTermOfNotice);
  		this.lblMonths3 = new JLabel();
  		this.lblMonths3.setText(res.getString("lblMonths"));
  		this.lblExtended = new JLabel();
  		this.lblExtended.setText(res.getString("lblExtended"));
  		this.cbAutomaticAfter = new JABSCheckBox();
  		this.cbAutomaticAfter.setText(res.getString("cbAutomaticAfter"));
  		// Checking proposes 12 months, unchecking resets the spinner to 0 and disables it.
  		this.cbAutomaticAfter.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				spExtendedAutomatic.setEnabled(cbAutomaticAfter.isSelected());
				spExtendedAutomatic.setIntValue(cbAutomaticAfter.isSelected() ? 12 : 0);
			}
		});
  		this.spExtendedAutomatic = new JABSSpinField();
  		// The spinner allows 0, but validateObject rejects values below 1 while it is enabled.
  		this.spExtendedAutomatic.setMinMaxValues(0, 99);
  		this.spExtendedAutomatic.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
  		this.lblExtended.setLabelFor(cbAutomaticAfter);
  		this.lblMonths = new JLabel();
  		this.lblMonths.setText(res.getString("lblMonths"));

  		this.lblScheduledEndDate = new JLabel();
  		this.lblScheduledEndDate.setText(res.getString("lblScheduledEndDate"));
  		this.dfScheduledEndDate = new JABSDateField();
  		this.dfScheduledEndDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  		this.lblScheduledEndDate.setLabelFor(dfScheduledEndDate);
  		
  		// Recolours the end date whenever it changes, using the same thresholds as
  		// mapObjectToScreen.
  		dfScheduledEndDate.addDateChangeListener(new DateChangeListener() {
			
			@Override
			public void dateChanged(DateChangeEvent e) {
				if(ABSUtil.compareSQLDates(dfScheduledEndDate.getSQLDate(), new Date(System.currentTimeMillis())) <= 0) {
					dfScheduledEndDate.setBackground(Color.RED);
				} else if(ABSUtil.compareSQLDates(dfScheduledEndDate.getSQLDate(), ABSUtil.getDatePlusMonths(new Date(System.currentTimeMillis()), spTermOfNotice.getIntValue())) <= 0) {
					dfScheduledEndDate.setBackground(Color.YELLOW);
				} else {
					dfScheduledEndDate.setBackground(Color.GREEN);
				}
			}
		});
  		
  		this.lblRenegotiationDate = new JLabel(res.getString("lblRenegotiationDate"));
  		this.dfRenegotiationDate = new JABSDateField();
  		this.dfRenegotiationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  		this.dfRenegotiationDate.addDateChangeListener(new DateChangeListener() {
			
			@Override
			public void dateChanged(DateChangeEvent e) {
				if(ABSUtil.compareSQLDates(dfRenegotiationDate.getSQLDate(), new Date(System.currentTimeMillis())) <= 0) {
					dfRenegotiationDate.setBackground(Color.YELLOW);
				} else {
					dfRenegotiationDate.setBackground(Color.WHITE);
				}
			}
		});
  		this.lblRenegotiationDate.setLabelFor(dfRenegotiationDate);
  		
  		this.lblTerminationDate = new JLabel();
  		this.lblTerminationDate.setText(res.getString("lblTerminationDate"));
  		this.dfTerminationDate = new JABSDateField();
  		this.dfTerminationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  		// A termination date after today keeps the scheduled end date editable; today or an
  		// earlier date locks it.
  		this.dfTerminationDate.addDateChangeListener(new DateChangeListener() {
			
			@Override
			public void dateChanged(DateChangeEvent e) {
				dfScheduledEndDate.setEnabled(ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), new Date(System.currentTimeMillis())) > 0);
			}
		});
  		this.lblTerminationDate.setLabelFor(dfTerminationDate);
  		
  	    //------------remark tab ---------------
  		this.flRemarks = new JABSFaddingLabel();
  		this.flRemarks.setText(res.getString("lblRemarks"));
  		this.lblRemark = new JLabel();
  		this.lblRemark.setText("Remark");
  		this.txtRemark = new JABSTextArea();
  		this.txtRemark.setPreferredSize(new Dimension(300, 200));
  		// Text area limited to 13 lines, matching its 13 visible rows.
  		this.txtRemark.setMaxLines(13);
  		this.txtRemark.setRows(13);
  		this.lblRemark.setLabelFor(txtRemark);
  		//-------------history tab---------------
  		masterAgreementHistoryTable = new MasterAgreementHistoryTable(this);
	}
	/**
	 * Order matters: res must exist before initialize reads labels, and initialize must create the
	 * widgets before the jbInit methods place them.
	 */
	@Override
	protected void jbInit(){
		if(res == null){
			res = ABSResourceBundle.getBundle("MasterAgreement_Res");
		}
		initialize();
		jbInitHeader();
		jbInitTabContracts();
		jbInitTabValidity();
		jbInitTabRemark();
		jbInitTabHistory();
		
		// Tabs appear in the order contracts, validity, remark, history.
		this.tabbedPane = new JTabbedPane();
		tabbedPane.add(tabContracts,res.getString("tabContracts"));
		tabbedPane.add(tabValidity,res.getString("tabValidity"));
		tabbedPane.add(tabRemark,res.getString("tabRemark"));
		tabbedPane.add(tabHistory,res.getString("tabHistory"));
 		
		JPanel panelDummy = new JPanel();
		panelDummy.setLayout(new BorderLayout());
		// The header sits in NORTH of a wrapper panel so it keeps its preferred height, while the
		// tabs fill the remaining space.
		panelDummy.add(ph, BorderLayout.NORTH);

		this.setLayout(new BorderLayout());
		this.add(panelDummy, BorderLayout.NORTH);
		this.add (tabbedPane, BorderLayout.CENTER );
	}
	/*
	 * initialize the header 
	 */
	 protected void jbInitHeader() {
		 // Each row ends with line++ on its last component, giving rows 1 code, 2 description, 3
		 // owner label, 4 customer, 5 owner, 6 country, 7 street, 8 zip, state and phone, and 9
		 // city and e-mail.
		 ph = new ABSGridBagPanel();
		 
		 // Code search field, restriction box and user-group combo share one row in a nested grid.
		 ABSGridBagPanel codeAndUserGroup= new ABSGridBagPanel();
		 codeAndUserGroup.addComponent(srfMasterAgreement, 1, 1);
		 codeAndUserGroup.addAnchoredComponent(cbOnlyMaintained, 1, 2,
					13);
		 codeAndUserGroup.addComponent(cmbUserGroup, 1, 3);
		 
		 int line =1;
		 
		 ph.addComponent(lblCode, line, 1);
		 ph.addComponent(codeAndUserGroup, line++, 2, 4, 1);
		 ph.addComponent(lblDescription, line, 1);
		 ph.addFilledComponent(txtDescription, line++, 2, 4, 1, 2);
	  
		 /*--------ADDRESS---------*/
		 ph.addFilledComponent(flOwner, line++, 1, 6, 1, 2);
		 
		 ph.addComponent(rbgroup.getRBButton(1), line, 1);
		 ph.addFilledComponent(srfCustomer, line++, 2, 4, 1, 2);
		 ph.addComponent(rbgroup.getRBButton(2), line, 1);
		 ph.addFilledComponent(txtOwner, line++, 2, 4, 1, 2);
		 
		 ph.addComponent(lblCountry, line, 1);
		 ph.addFilledComponent(cmbCountry, line++, 2, 4, 1, 2);
		 
		 ph.addComponent(masterAgreementAddressPanel.lblAddress1, line, 1);
		 ph.addFilledComponent(masterAgreementAddressPanel.txtAddress1, line++, 2, 4, 1, 2);
		 
		 ph.addComponent(lblZipCodeState, line, 1);
		 ph.addComponent(masterAgreementAddressPanel.txtZipCode, line, 2);
		 ph.addComponent(masterAgreementAddressPanel.txtState, line, 3);
		 
		 ph.addComponent(lblPhoneNumber, line, 4);
		 ph.addComponent(txtPhoneNumber, line++, 5); 	 
		 
		 ph.addComponent(lblCity, line, 1);
		 ph.addComponent(masterAgreementAddressPanel.txtCity, line, 2, 2, 1);
		 
		 ph.addComponent(lblEmail,line, 4);
		 emailAddressPanel.setComponentsOnPanel(ph, line++, 5);
	   }
	 
	 /**
	  * The contract table sits in NORTH of the tab, so it keeps its preferred height.
	  */
	 protected void jbInitTabContracts(){		
		tabContracts.add(contractMasterAgreementTable, BorderLayout.NORTH);
		
	}
	 
	/**
	 * Start-related fields fill columns 1 to 5 and end-related dates columns 7 and 8 of the same
	 * rows.
	 */
	protected void jbInitTabValidity() {
		int line = 1;
		ABSGridBagPanel validityPanel = new ABSGridBagPanel();
		tabValidity.add(validityPanel, BorderLayout.NORTH);
		
		validityPanel.addFilledComponent(flStartOfMasterAgreement, line, 1, 6, 1, 2);
		validityPanel.addFilledComponent(flEndOfMasterAgreement, line++, 7, 4, 1, 2);
		
		validityPanel.addComponent(lblSignDate, line, 1);
		validityPanel.addComponent(dfSignDate, line, 2, 2, 1);
		validityPanel.addComponent(lblScheduledEndDate, line, 7);
		validityPanel.addComponent(dfScheduledEndDate, line++, 8);
		
		validityPanel.addComponent(lblStartDate, line, 1);
		validityPanel.addComponent(dfStartDate, line, 2, 2, 1);	
		validityPanel.addComponent(lblRenegotiationDate, line, 7);
		validityPanel.addComponent(dfRenegotiationDate, line++, 8); 
		
		validityPanel.addComponent(lblDuration, line, 1);
		validityPanel.addComponent(spDuration, line, 2);
		validityPanel.addComponent(lblMonths2, line, 3);
		validityPanel.addComponent(lblTerminationDate, line, 7);
		validityPanel.addComponent(dfTerminationDate, line++, 8);	
		
		validityPanel.addComponent(lblTermOfNotice, line, 1);
		validityPanel.addComponent(spTermOfNotice, line, 2);
		validityPanel.addComponent(lblMonths3, line++, 3);	
		
		validityPanel.addComponent(lblExtended, line, 1);
		validityPanel.addComponent(cbAutomaticAfter, line, 2, 2, 1);
		validityPanel.addComponent(spExtendedAutomatic, line, 4);
		validityPanel.addComponent(lblMonths, line++, 5);	
	}

	/**
	 * Remark tab holds the section label above the text area.
	 */
	protected void jbInitTabRemark(){
		int line = 1;
		ABSGridBagPanel remarkPanel = new ABSGridBagPanel();
		tabRemark.add(remarkPanel, BorderLayout.NORTH);
		 remarkPanel.addFilledComponent(flRemarks, line++, 1, 4, 1, 2);
		 remarkPanel.addFilledComponent(txtRemark, line, 1, 4, 1,
					1);
		
	}
	/**
	 * History tab holds only the history table.
	 */
	protected void jbInitTabHistory(){
		tabHistory.add(masterAgreementHistoryTable);
		
	}
	
	@Override
	protected boolean validateObject(){
		// Checks run in order and the first failure shows its message and returns false; the
		// inherited result is returned only when all of them pass.
		boolean bOk = super.validateObject();
		int resultValidPhone = isValidPhoneFax(txtPhoneNumber, true);
		// With mask mode 2 the error dialog was already shown by isValidPhoneFax; with mode 1 a
		// mismatch passes here without a message.
		if(resultValidPhone == -3 && usePhoneFaxMask == 2) {//Phone Fax Mask is invalid
			return false;
		}
		// -2 means the phone field is empty, "?" or only the mask, which is rejected while the
		// field is required.
		if(resultValidPhone == -2 && txtPhoneNumber.isNotNull()) {
			JOptionPane.showMessageDialog(this, res.getString("msgNullPhone"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		try{
			 // The e-mail field may hold several addresses, and all of them are checked.
			 ABSUtil.validateMultipleEmailAddresses(emailAddressPanel.getEmailAddress());
        } catch(ValidateEmailException e) {
                    JOptionPane.showMessageDialog(this,  res.getString("msgInvalidEmail"), 
                             res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
        }
		// A start date earlier than the sign date is rejected.
		if(ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), dfSignDate.getSQLDate()) < 0){
			JOptionPane.showMessageDialog(this, res.getString("invalidStartDate"), 
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(spDuration.getIntValue() < 1){
			JOptionPane.showMessageDialog(this,  res.getString("invalidDuration"), 
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The term of notice may equal the duration but not exceed it: with 12 months duration, 12
		// passes and 13 is rejected.
		if(spTermOfNotice.getIntValue() > spDuration.getIntValue()){
			JOptionPane.showMessageDialog(this,  res.getString("invalidTermOfNotice"), 
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// An enabled automatic-extension spinner must hold at least 1 month.
		if(spExtendedAutomatic.isEnabled() && spExtendedAutomatic.getIntValue() < 1){
			JOptionPane.showMessageDialog(this,  res.getString("invalidAutExtensionPeriod"), 
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The end date may not be earlier than the start date.
		if(ABSUtil.compareSQLDates(dfScheduledEndDate.getSQLDate(), dfStartDate.getSQLDate()) < 0){
			JOptionPane.showMessageDialog(this, res.getString("invalidScheduledEndDate"), 
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The renegotiation date must lie between the start date and the scheduled end date, both
		// ends included.
		if(ABSUtil.compareSQLDates(dfRenegotiationDate.getSQLDate(), dfStartDate.getSQLDate()) < 0
				|| ABSUtil.compareSQLDates(dfRenegotiationDate.getSQLDate(), dfScheduledEndDate.getSQLDate()) > 0){
			JOptionPane.showMessageDialog(this, res.getString("invalidRenegotiationDate"), 
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A saved agreement whose end date was changed is rejected here while active contracts
		// still use the old end date; server errors are only printed and the check is skipped.
		if(currentObject.getID() > 0
				&& ABSUtil.compareSQLDates(dfScheduledEndDate.getSQLDate(), oldScheduledEndDate) != 0){
			if(currentObject.getID() > 0){
			try {
				if(ProxyAppServer.getInstance().getCustomerMgr().existsActiveContractsWithOldScheduledEndDate(currentObject.getID(), ABSUtil.fromDateToLong(oldScheduledEndDate))){
					JOptionPane.showMessageDialog(this, res.getString("invalidEndDateStillActiveContracts"), 
			                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} catch (HeadlessException e) {
				e.printStackTrace();
			} catch (ServerArchipelException e) {
				e.printStackTrace();
			}
			}
		}
		return bOk;
	}

	/**
	 * Option values 1 and 2 take their texts from res, so the group can be built only after jbInit
	 * has loaded the bundle.
	 */
	protected class CustomerRBBtnGroup extends ABSRBBtnGroupModel {
		  CustomerRBBtnGroup () {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblCustomer");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblOwner");
		  }
	}
	/**
	 * Reacts only to property changes coming from rbgroup.
	 */
	protected class CustomerChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == rbgroup) {
				actionCustomerRBChanged();
			}
		}
	}
	
	protected void actionCustomerRBChanged() {
		// Any value other than 2 is treated as customer mode.
		boolean isExternalCustomerSelected = rbgroup.getSelectedValue() == 2;
		if (!isExternalCustomerSelected) {
			// Customer mode clears the owner fields and makes them optional and disabled, leaving
			// the customer as the required field.
			srfCustomer.setNotNull(true);
			srfCustomer.setEnabled(true);
			txtOwner.setNotNull(false);
			txtOwner.setEnabled(false);
			txtOwner.clearField();
			cmbCountry.clearField();
			masterAgreementAddressPanel.txtAddress1.clearField();
			masterAgreementAddressPanel.txtAddress2.clearField();
			masterAgreementAddressPanel.txtZipCode.clearField();
			masterAgreementAddressPanel.txtState.clearField();
			masterAgreementAddressPanel.txtCity.clearField();
			txtPhoneNumber.clearField();
			emailAddressPanel.getTxtEmailAddress().clearField();
		} else {
			txtOwner.setNotNull(true);
			txtOwner.setEnabled(true);
			// Owner mode defaults the country to the plant's country, which also fires setPhoneFax
			// through the combo's item listener, and clears the customer.
			cmbCountry.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
			srfCustomer.setNotNull(false);
			srfCustomer.setEnabled(false);
			srfCustomer.setPersistentObject(null);
		}
		
		// Country, address, phone and e-mail are required and editable exactly when owner mode is
		// active.
		cmbCountry.setNotNull(isExternalCustomerSelected);
		cmbCountry.setEnabled(isExternalCustomerSelected);
		masterAgreementAddressPanel.txtAddress1.setNotNull(isExternalCustomerSelected);
		masterAgreementAddressPanel.txtAddress1.setEnabled(isExternalCustomerSelected);
		masterAgreementAddressPanel.txtZipCode.setNotNull(isExternalCustomerSelected);
		masterAgreementAddressPanel.txtZipCode.setEnabled(isExternalCustomerSelected);
		masterAgreementAddressPanel.txtState.setNotNull(isExternalCustomerSelected);
		masterAgreementAddressPanel.txtState.setEnabled(isExternalCustomerSelected);
		masterAgreementAddressPanel.txtCity.setNotNull(isExternalCustomerSelected);
		masterAgreementAddressPanel.txtCity.setEnabled(isExternalCustomerSelected);
		txtPhoneNumber.setNotNull(isExternalCustomerSelected);
		txtPhoneNumber.setEnabled(isExternalCustomerSelected);
		emailAddressPanel.getTxtEmailAddress().setNotNull(isExternalCustomerSelected);
		emailAddressPanel.getTxtEmailAddress().setEnabled(isExternalCustomerSelected);
	}
	
 
	/**
	 * Action bound to srfCustomer that forwards selections to srfCustomerChanged.
	 */
	private class CustomerChanged extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			srfCustomerChanged();
		}
        }
	
	public void srfCustomerChanged() {
	Customer cs = (Customer) srfCustomer.getPersistentObject();
		// The chosen customer is reloaded by ID, so the field holds the full object, including the
		// country used as a phone-mask fallback; a load error is ignored and keeps the previous
		// object.
		if ((Customer) srfCustomer.getPersistentObject() != null) {
			try {
				srfCustomer.setPersistentObject(ProxyAppServer.getInstance()
						.getCustomerMgr()
						.genericLoad(cs.getID(), Customer.class));
			} catch (Exception e) {
			}
		}
		// Re-applies the radio-group state afterwards, which in customer mode clears the owner
		// fields again.
		actionCustomerRBChanged();
	}
	
	 @Override
    public void setEnabled(boolean enabled) {
        // Enabling or disabling is applied only at access level 1; at other levels the call does
        // nothing.
        if (getAccessLevel() == 1)
            super.setEnabled(enabled);
    }
	 
	 protected int isValidPhoneFax(JABSStringTextField txtField, boolean validate) {
			// Returns 0 when checking is skipped (mode 3, masks switched off, or no mask), -2 for
			// empty input, -3 when no definition matches, -1 when none is loaded, and 0 on a
			// match.
			if (getMode() == 3) {
				return 0;
			}
			if (usePhoneFaxMask == 0) {
				return 0;
			}
			int resultValid = 0;
			if (phoneFaxMask != null && !phoneFaxMask.equals("")) {
				if (phoneFaxMask.equals(txtField.getText())) {//only the mask, nothing entered
					return -2;
				}
				resultValid = checkIfValidPhoneFax(txtField.getText());

				// Builds the list of accepted masks shown in the message, taking the national or
				// international mask of each definition.
				StringBuilder builder = new StringBuilder("");
				for (PhoneFaxDefinition pfd : pfdList) {
					String phoneFaxMask = useNationalMask ? pfd.getNationalPhoneNoMask() : pfd.getInternationalPhoneMask();
					ABSUtil.concatenateStringsToStringBuilder(builder, phoneFaxMask, ", ");
				}
				String validMasks = builder.toString();
				// Cuts the last two characters from the joined list before it is shown.
				validMasks = validMasks.substring(0, validMasks.length() - 2);
				// Mask mode 2 shows an error every time, mode 1 shows a warning only when validate
				// is false, so a save in mode 1 does not warn.
				if (resultValid == -3) {
					if (usePhoneFaxMask == 2) {
						JOptionPane.showMessageDialog(this, 
								res.getString("msgInvalidMask1") + " " + (txtPhoneNumber.getText().equals("?") ? "" : txtField.getText()) + ", "
										+ res.getString("msgInvalidMask2") + " " + validMasks + "!", res.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
					} else if (usePhoneFaxMask == 1 && !validate) {
						JOptionPane.showMessageDialog(this, 
								res.getString("msgInvalidMask1") + " " + (txtPhoneNumber.getText().equals("?") ? "" : txtField.getText()) + ", "
										+ res.getString("msgInvalidMask2") + " " + validMasks + "!", res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
					}
				}
				// Empty input gets the mask back as a placeholder, red if the field is required
				// and black otherwise.
				if (resultValid == -2) {
					txtField.setText(this.phoneFaxMask);
					if (txtField.isNotNull()) {
						txtField.setForeground(ABSStyleProperties.NEW_RED_COLOR);
					} else {
						txtField.setForeground(Color.black);
					}
				}
			}
			return resultValid;
		}
		
		protected int checkIfValidPhoneFax(String phoneNumber) {
			// Returns -1 when no definitions are loaded, -2 for empty or "?" input, 0 for the
			// first matching mask, and -3 when none matches.
			if (pfdList == null || pfdList.size() == 0) {
				return -1;
			}
			if (phoneNumber.equals("") || phoneNumber.equals("?")) {
				return -2;
			}
			for (PhoneFaxDefinition pfd : pfdList) {
				String phoneFaxMask = useNationalMask ? pfd.getNationalPhoneNoMask() : pfd.getInternationalPhoneMask();

				boolean isValid = true;

				// Only masks of the same length are compared; a digit is accepted at any position,
				// and any other character must equal the mask character there. For a mask like
				// "(000) 000", "(123) 456" matches, while "123-456" is skipped for its length.
				if (phoneFaxMask.length() != phoneNumber.length()) {
					continue;
				}
				for (int i = 0; i < phoneFaxMask.length(); i++) {
					char cMask = phoneFaxMask.charAt(i);
					char cStr = phoneNumber.charAt(i);
					if (!Character.isDigit(cStr) && cStr != cMask) {
						isValid = false;
					}
				}

				if (isValid) {
					return 0;
				}
			}
			return -3;
		}
		
		protected String determineMask(long countryID) {
			// A repeated call for the same country returns the cached mask without contacting the
			// server.
			if (lastCountryID == countryID) {
				return phoneFaxMask;
			}
			// The mask changes only when masks are switched on and the validation module is
			// present; otherwise the previous mask is kept but the country is still recorded.
			if ((usePhoneFaxMask == 1 || usePhoneFaxMask == 2) && hasPhoneFaxValidation) {
				useNationalMask = false;
				// The national mask is used only for the plant's own country, and only when
				// useNationalPrefix is off.
				if (countryID == ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getID()) {
					useNationalMask = true;
					if (useNationalPrefix) {
						useNationalMask = false;
					}
				}
				if (showPhoneMask) {
					try {
						// Definitions are fetched for the country selected in cmbCountry; the
						// first one supplies the placeholder mask, and an empty result gives an
						// empty mask.
						pfdList = ProxyAppServer.getInstance().getCustomerMgr().getDefaultPhoneFaxDefinition(((Country) this.cmbCountry.getSelectedItem()).getID());
						if (pfdList != null && pfdList.size() > 0) {
							PhoneFaxDefinition pfd = pfdList.get(0);
							phoneFaxMask = useNationalMask ? pfd.getNationalPhoneNoMask() : pfd.getInternationalPhoneMask();
						} else {
							phoneFaxMask = "";
						}
					} catch (Exception ex) {
						// Errors go to the full exception handler and keep the previous list and
						// mask.
						ExceptionHandler.handle(ex);
					}
				}
			}
			// lastCountryID is updated even when the fetch failed, so later calls for the same
			// country return the mask kept from before.
			lastCountryID = countryID;

			return phoneFaxMask;
		}
		
		protected void setPhoneFax() {
			// Without a selected country the mask and phone field stay as they are.
			if (cmbCountry.getSelectedItem() == null) {
				return;
			}
			phoneFaxMask = determineMask(((Country) this.cmbCountry.getSelectedItem()).getID());
			// The mask is shown in red only when the field is empty, "?" or already the mask, so a
			// typed number is kept.
			if (phoneFaxMask != null && !phoneFaxMask.equals("")
					&& (txtPhoneNumber.getText().equals("") || txtPhoneNumber.getText().equals("?") || txtPhoneNumber.getText().equals(phoneFaxMask))) {
				txtPhoneNumber.setText(phoneFaxMask);
				txtPhoneNumber.setForeground(ABSStyleProperties.NEW_RED_COLOR);
			}
		}
		
}
