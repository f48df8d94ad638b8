/*
 * Edits a customer's master-account link in a modal dialog and shows the result as a compact
 * external field on the parent customer form, with text that summarizes the choice. A three-way
 * radio group (not applicable, is master account, belongs to a master account) decides which
 * controls are enabled: the search field, the two association-type combos, the relationship radios
 * and the checkboxes. MasterAccountChangeListener and TypeOfRelationshipChangeListener apply those
 * rules. The parent loads values through setValue, setAssociationType, setMasterAccount and the
 * checkbox setters, and reads the committed values back through the getters. OK validates the
 * input, may check price lists on the server, then commits selectedValue, selectedMa,
 * associationTypeValue and masterAccountRelation; Cancel reloads everything from the parent's
 * stored Customer.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.MasterAccount;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Several methods cast the presentation passed to the constructor to JCustomer to reach that
 * form's fields, so this field only works inside such a form.
 */
public class MasterAccountField extends JABSExternalField {
	
	/**
	 * Owning form, used for its mode, access level, current and stored customer objects and its
	 * "something changed" flag.
	 */
	private JABSPresentationObject parentPresentation;
	
	/**
	 * Holds option values 1, 2 and 3, which every switch in this class uses; only buttons 1, 2 and
	 * 3 are placed in the layout.
	 */
	private ABSRBBtnGroup btnGroupMasterAccount;
	private JABSCustomerSearchField srfMasterAccount;
	private JLabel lblAssociationTypeIsMA;
	private JABSOptionsComboBox cmbAssociationTypeIsMA;
	private JLabel lblAssociationTypeBelongsMA;
	private JABSOptionsComboBox cmbAssociationTypeBelongsMA;
	private JLabel lblDeliverToCustomers;
	private JABSCheckBox cbInheritPricelist;
	private JABSCheckBox cbRestrictOnMAProducts;
	
	private JLabel lblTypeOfRelationship;
	/**
	 * Option 1 is "Fixed" and 2 is "Free"; it is placed in the layout only when
	 * useMasterAccountManagement is true, but its value is still read on OK.
	 */
	ABSRBBtnGroup rbTypeOfRelationship;
	private JABSCheckBox cbAllowOtherContracts;
	private JABSCheckBox cbAllowOtherPriceLists;
	
	//main panel
	JPanel panel;
	
	//translator
	static ABSResourceBundle res; 

	//these variables are used in order to determine if a change is performed
	//comparing the variable's values before pressing OK and after pressing OK
	int initialValue;
	/**
	 * Committed radio value returned by getValue; only setValue and a successful actionOk change
	 * it, so a cancelled dialog leaves it as it was.
	 */
	int selectedValue;
	
	//association type stored when OK is pressed
	private int associationTypeValue;
	//type of relationship stored when OK is pressed
	private int masterAccountRelation;

	//previous master account. can be null
	MasterAccount prevAccount;
	
	JABSSaveAndExitButton btnOk;
	JABSCancelButton btnCancel;
	
	//the master account record - it is the master account selected in search field
	MasterAccount selectedMa;
	
	//settings
	int settingCustomerAssociation;
	/**
	 * These four settings are filled by retrieveSystemSettings; if a server call fails, the ones
	 * not yet read keep the Java defaults of 0 or false.
	 */
	boolean isCustomerAssociationFixed;
	boolean useMasterAccountManagement;
	boolean fixedSettingContractUsage;
	
	/**
	 * res is assigned first because retrieveSystemSettings uses it in its error handler, and the
	 * settings must be read before the layout, because useMasterAccountManagement picks which rows
	 * are added; res is static, so every instance shares the same bundle.
	 */
	public MasterAccountField(JABSPresentationObject presentation) {
		
		this.parentPresentation = presentation;
		res = ABSResourceBundle.getBundle("Customer_Res");
		
		retrieveSystemSettings();
		
		// the master account radiobutton group field
		btnGroupMasterAccount = new MasterAccountRBBtnGroup().createABSRBBtnGroup();
		// This listener keeps the enabled state of the other controls in step with the radio
		// choice.
		btnGroupMasterAccount.addPropertyChangeListener(new MasterAccountChangeListener());
		
		//The master account searchfield
		srfMasterAccount = new JABSCustomerSearchField();
		srfMasterAccount.setFilterForMasterAccount(true);
		srfMasterAccount.setRememberLastCustomer(false);
		srfMasterAccount.setChangeBackgroundColorOnInactive(true);
		srfMasterAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// On each search selection the full customer is fetched from the server to read its
		// association type. Type 1 enables the second combo and restores associationTypeValue. No
		// selection, a failed lookup (ma stays null) or any other type disables the combo and
		// selects option 0.
		srfMasterAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Customer ma = null;
				
				if(srfMasterAccount.getSelectedCustomer() != null) {
					try {
						ma = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(srfMasterAccount.getSelectedCustomer().getID());
					} catch(Exception ee) {
						ExceptionHandler.handle(ee);
					}
				}
				if(ma != null && ma.getAssociationType() == 1) {
					cmbAssociationTypeBelongsMA.setEnabled(true);
					cmbAssociationTypeBelongsMA.setSelectedOption(associationTypeValue);
				} else {
					cmbAssociationTypeBelongsMA.setEnabled(false);
					cmbAssociationTypeBelongsMA.setSelectedOption(0);
				}
 			}
		});
		
		//the "Association Type" of the customer that is also master account
		lblAssociationTypeIsMA = new JLabel();
		lblAssociationTypeIsMA.setText(res.getString("lblAssociation_Type"));
		// Both combos come from AssociationTypeComboModel with values 0 to 3;
		// refreshAssociationType later hides half of the options in each, depending on the radio
		// choice.
		cmbAssociationTypeIsMA = new MasterAccountField.AssociationTypeComboModel().createComboBox();
		cmbAssociationTypeIsMA.setNotNull(true);
		cmbAssociationTypeIsMA.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblAssociationTypeIsMA.setLabelFor(cmbAssociationTypeIsMA);
		
		//the "Association Type" of the selected master account
		lblAssociationTypeBelongsMA = new JLabel();
		lblAssociationTypeBelongsMA.setText(res.getString("lblAssociation_Type"));
		cmbAssociationTypeBelongsMA = new MasterAccountField.AssociationTypeComboModel().createComboBox();
		cmbAssociationTypeBelongsMA.setNotNull(true);
		cmbAssociationTypeBelongsMA.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblAssociationTypeBelongsMA.setLabelFor(cmbAssociationTypeBelongsMA);

		lblDeliverToCustomers = new JLabel();
		lblDeliverToCustomers.setText(res.getString("lblDeliverToCustomers"));
		
		this.lblTypeOfRelationship = new JLabel();
		this.lblTypeOfRelationship.setText(res.getString("lblTypeOfRelationship_Text"));
		
		// Its listener enables or clears the two "allow other" checkboxes whenever Fixed or Free
		// is picked.
		this.rbTypeOfRelationship = new TypeOfRelationshipRBBtnGroup().createABSRBBtnGroup();
		this.rbTypeOfRelationship.addPropertyChangeListener(new TypeOfRelationshipChangeListener());
		
		cbRestrictOnMAProducts = new JABSCheckBox();
		cbRestrictOnMAProducts.setText(res.getString("cbRestrictOnMAProducts"));
		
		cbInheritPricelist = new JABSCheckBox();
		cbInheritPricelist.setText(res.getString("cbInheritPricelist"));
		
		cbAllowOtherPriceLists = new JABSCheckBox();
		cbAllowOtherPriceLists.setText(res.getString("cbAllowOtherPriceLists"));
		
		cbAllowOtherContracts = new JABSCheckBox();
		cbAllowOtherContracts.setText(res.getString("cbAllowOtherContracts"));
		
		// Starts both "allow other" checkboxes unticked.
		putDefaultValues();
		
				
		btnOk = new JABSSaveAndExitButton(true);
		btnOk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionOk();
			}
		});		
		
		// The action name "save" is the key that links the F10 input-map entry below to this
		// action in the action map, so the two strings must match.
		AbstractAction saveAction = new AbstractAction("save") {
			public void actionPerformed(ActionEvent e) {
				actionOk();
			}
		};	
		
		//F10 pressed anywhere in the window triggers OK
		btnOk.setTABTraverseable(false);
		// The true argument binds the key release, not the press.
		btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10,0,true),"save");
		btnOk.getActionMap().put(saveAction.getValue(AbstractAction.NAME), saveAction);
		
		btnCancel = new JABSCancelButton(true);
		
		// ESC goes through the same restore-then-close path as the Cancel button, so unsaved edits
		// in the dialog are discarded either way.
		AbstractAction cancelAction = new AbstractAction("cancel") {
			public void actionPerformed(ActionEvent e) {
				mapObjectToScreenInMasterAccountField();
				actionClose();
			}
		};	
		//ESC pressed anywhere in the window closes the dialog
		btnCancel.setTABTraverseable(false);
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,true),"cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);
		
		// restore the stored values and close the form
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// before cancel the new values, restore the existing ones
				mapObjectToScreenInMasterAccountField();
				actionClose();
			}
		});	
		
		// toolbar with the OK and Cancel buttons
		ArrayList listToolBar = new ArrayList();
		listToolBar.add(btnOk);
		listToolBar.add(btnCancel);

		JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);
		
		//main panel for this field
		panel = new JPanel(new BorderLayout());		
		panel.add(toolBar,BorderLayout.NORTH);
		
		
		// accordingly add all field to panel
		ABSGridBagPanel panel2 = new ABSGridBagPanel();
		// Grid rows: 1 and 2 hold the first two radios, 3 the "is master" association type, 4 to 7
		// the module-dependent controls, 8 the third radio with the search field, and 9 the
		// "belongs" association type.
		panel2.addComponent(btnGroupMasterAccount.getRBButton(1),1,1,2,1);
		
		panel2.addComponent(btnGroupMasterAccount.getRBButton(2),2,1,2,1);
		panel2.addAnchoredComponent(lblAssociationTypeIsMA,3,2,1,1,GridBagConstraints.EAST);
		panel2.addComponent(cmbAssociationTypeIsMA,3,3,1,1);
		
		//there is not "inherit" if we have the "Master account processing" module
		if(useMasterAccountManagement) {
			panel2.addComponent(lblTypeOfRelationship,4,2,1,1);
			panel2.addComponent(rbTypeOfRelationship.getRBButton(1),4,3,1,1);
			panel2.addComponent(rbTypeOfRelationship.getRBButton(2),5,3,1,1);
			panel2.addComponent(cbAllowOtherPriceLists,6,3,1,1);
			panel2.addComponent(cbAllowOtherContracts,7,3,1,1);
		} else {
			panel2.addAnchoredComponent(lblDeliverToCustomers,4,2,1,1,GridBagConstraints.EAST);
			panel2.addComponent(cbInheritPricelist,4,3,1,1);
			panel2.addComponent(cbRestrictOnMAProducts,5,3,1,1);
		}
		
		panel2.addComponent(btnGroupMasterAccount.getRBButton(3),8,1,2,1);
		panel2.addComponent(srfMasterAccount,8,3,2,1);
		panel2.addAnchoredComponent(lblAssociationTypeBelongsMA,9,2,1,1,GridBagConstraints.EAST);
		panel2.addComponent(cmbAssociationTypeBelongsMA,9,3,1,1);
		
		panel.add(panel2,BorderLayout.CENTER);
	}
	//=============================================================
	// Retrieve System Settings
	//=============================================================
	private void retrieveSystemSettings() {
		// isCustomerAssociationFixed and fixedSettingContractUsage are true when the setting is
		// not used as a default; the first later locks the association-type combo in case 2 of
		// MasterAccountChangeListener.
		try {
			settingCustomerAssociation = ProxyAppServer.getInstance().getIntegerSettingValue("CUSTOMERASSOCIATION");
			isCustomerAssociationFixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("CUSTOMERASSOCIATION");
			useMasterAccountManagement = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
			fixedSettingContractUsage = !ProxyAppServer.getInstance().isSettingUsedAsDefault("CONTRACTUSAGE");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgErrorSystemSettings"));
		}
	}
	
	/**
	 * Used on construction and whenever the radio switches to 1 or 3, so the "allow other" boxes
	 * never keep a stale tick while disabled.
	 */
	private void putDefaultValues() {
		cbAllowOtherPriceLists.setSelected(false);
		cbAllowOtherContracts.setSelected(false);
	}
	
	//the dialog holding the panel is created on first open, before super.openDialog() shows it
	public void openDialog() {
		// The inherited dialog is built once, on first open, and reused; it is modal, so
		// openDialog blocks until OK or Cancel closes it.
		if(dialog == null) {		
			dialog = new JDialog(parentPresentation.getParentFrame());
			((JDialog)dialog).setModal(true);
			((JDialog)dialog).getContentPane().setLayout(new BorderLayout());
			((JDialog)dialog).getContentPane().add(panel, BorderLayout.CENTER);
			((JDialog)dialog).pack();
			((JDialog)dialog).setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));
			((JDialog)dialog).setTitle(res.getString("titleMasterAccount_Text"));
		}
		super.openDialog();
	}
	
	public int getValue() {
		return selectedValue;
	}
	
	/**
	 * Setting initialValue and selectedValue together means actionMasterAccount sees no difference
	 * at load time and does not mark the parent as changed.
	 */
	public void setValue(int value) {
		initialValue = value;
		selectedValue = value;
		this.btnGroupMasterAccount.setSelectedValue(value);
		actionMasterAccount();
	}
	
	public int getAssociationType() {
		return this.associationTypeValue;
	}
	
	public void setAssociationType(int value) {
		this.associationTypeValue = value;
	}
	
	public MasterAccount getMasterAccount() {
		return selectedMa;
	}
	
	/**
	 * The search field's persistent object must be set before actionMasterAccountSelected, which
	 * reads it to decide the field text. For a null account the allowed inactive customer number
	 * is -2L. Association type 0 disables the "belongs" combo and a type above 0 enables it; a
	 * null account or a negative type leaves the combo as it was.
	 */
	public void setMasterAccount(MasterAccount ma) {
		this.srfMasterAccount.setOnlyAllowThisInactiveCustomer(ma!=null?ma.getNumber():-2L);
		
		this.srfMasterAccount.setPersistentObject(ma);
		
		actionMasterAccountSelected();

		prevAccount = ma;
		
		this.selectedMa = ma;
		
		if(ma != null && ma.getAssociationType() == 0){//not a master customer
			this.cmbAssociationTypeBelongsMA.setEnabled(false);
		} else if(ma != null && ma.getAssociationType() > 0){//a customer that is also master account
			this.cmbAssociationTypeBelongsMA.setEnabled(true);
		} 
	}
	
	/**
	 * Each of the three validation checks shows an error and returns, leaving the dialog open with
	 * nothing committed. For example, radio 3 with no customer picked, or a customer ID of 0 or
	 * less, stops here.
	 */
	public void actionOk() {
		if(this.btnGroupMasterAccount.getSelectedValue() == 3 && 
				(this.srfMasterAccount.getSelectedCustomer() == null || this.srfMasterAccount.getSelectedCustomer().getID() <= 0)) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMaster_account_should"), 
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		
			return;
		}
		
		// A selected index below 0 means no association type was chosen.
		if(this.btnGroupMasterAccount.getSelectedValue() == 2 && cmbAssociationTypeIsMA.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this,
					"Association type must be filled!", 
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		
			return;
		}
		
		if(this.btnGroupMasterAccount.getSelectedValue() == 3 && this.cmbAssociationTypeBelongsMA.isEnabled() && 
				cmbAssociationTypeBelongsMA.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this,
					"Association type must be filled!", 
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		
			return;
		}
		
		Customer customer = (Customer)this.parentPresentation.getCurrentObject();
		// The price-list check runs only when all of these hold: mode is not 3, the module is
		// present, "allow other price lists" is unticked, the relationship radios are enabled with
		// Free (2) selected, and the customer's contract usage is non-zero.
		if(this.parentPresentation.getMode() != 3 && useMasterAccountManagement && !this.cbAllowOtherPriceLists.isSelected() &&
				customer != null && this.rbTypeOfRelationship.isEnabled() && this.rbTypeOfRelationship.getSelectedValue() == 2 && customer.getContractUsage() != 0) {
			ArrayList notAllowPriceList;
			try {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("active",1,"Y", 9);
				if(customer.getCurrency() != null) {
					sc.addCondition("currency",1,customer.getCurrency().getID(), 9);
				}
				
				// Price lists are searched for the customer's master account when it has one,
				// otherwise for the customer itself.
				sc.addCondition("customerID",1,customer.getMasterAccount() != null ? customer.getMasterAccount().getID() : customer.getID(), 9);
				notAllowPriceList = ProxyAppServer.getInstance().getContractMgr().notAllowedPriceListsDefined(sc);
				
				// Any hit lists the codes, appended back to back without a separator, then ticks
				// the checkbox and sets the flag on the customer. It returns, so the user must
				// press OK again to commit. A server exception is only handled and OK continues to
				// commit.
				if(notAllowPriceList != null && notAllowPriceList.size() > 0) {
					Iterator notAllowPriceListIt = notAllowPriceList.iterator();
					StringBuilder priceListText = new StringBuilder();
					while (notAllowPriceListIt.hasNext()) {
						priceListText.append("PriceList code : " + ((GeneralPriceList)notAllowPriceListIt.next()).getCode());
					}
					
					JOptionPane.showMessageDialog(this.parentPresentation,
							res.getString("msgOtherPriceListsConnected") + priceListText + "\n" +res.getString("titleOtherPriceListsConnected"), 
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					
					this.cbAllowOtherPriceLists.setSelected(true);
					customer.setAllowOtherPriceLists(true);
					
					return;
				}
			} catch(Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		
		
		// A new customer in mode 1 that becomes a master account, with no contracts and a
		// contract-usage setting that is not fixed, gets contract usage 1.
		if(this.parentPresentation.getMode() == 1  && useMasterAccountManagement && !fixedSettingContractUsage && 
				( (((JCustomer)this.parentPresentation).contracts == null || ((JCustomer)this.parentPresentation).contracts.size() == 0) 
				   && this.btnGroupMasterAccount.getSelectedValue() == 2)  ) {
			customer.setContractUsage(1);
		} 
		
		// The text and change flag are refreshed first; actionMasterAccount compares the radio
		// against initialValue, not the old selectedValue.
		actionMasterAccount();
		actionMasterAccountSelected();
		
		selectedValue = btnGroupMasterAccount.getSelectedValue();
		
		// The first validation check guarantees a selected customer here, so its ID, number, name,
		// EDI method and owned container are copied into a new MasterAccount.
		if(this.btnGroupMasterAccount.getSelectedValue() == 3) {
			selectedMa = new MasterAccount(srfMasterAccount.getSelectedCustomer().getID());
			selectedMa.setNumber(srfMasterAccount.getSelectedCustomer().getNumber());
			selectedMa.setName(srfMasterAccount.getSelectedCustomer().getName());
			selectedMa.setEdiMethod(srfMasterAccount.getSelectedCustomer().getEdiMethod());
			selectedMa.setOwnedContainer(srfMasterAccount.getSelectedCustomer().getOwnedContainer());
		} else {
			selectedMa = null;
		}
		
		// Radio 1 stores association type 0, radio 2 the "is master" combo value and radio 3 the
		// "belongs" combo value; for example, radio 3 with option 2 selected stores 2.
		switch(btnGroupMasterAccount.getSelectedValue()) {
			case 1:
				associationTypeValue = 0;
				break;
			case 2:
				associationTypeValue = this.cmbAssociationTypeIsMA.getSelectedOption();
				break;
			case 3:
				associationTypeValue = this.cmbAssociationTypeBelongsMA.getSelectedOption();
				break;
		}
		
		masterAccountRelation = this.rbTypeOfRelationship.getSelectedValue();
		// The parent is marked as changed on every successful OK, even if no value differs.
		this.parentPresentation.setSomethingChanged(true);
		actionClose();
	}
	
	public void actionClose() {
		// this method is to be called to execute after the OK button or Cancel button is pressed
		// or the escape key is pressed
		super.closeDialog();
	}

	/**
	 * Uses the inactive colour when the search field asks for it and this field is enabled;
	 * otherwise it uses a lighter shade of the look-and-feel scroll bar foreground.
	 */
	public void setText(String text) {
		super.setText(text);
		
		if (srfMasterAccount.isShowInactiveBackgroungColor() && this.isEnabled())
			setBackground(ABSSettings.COLOR_INACTIVE);		// same colour as the searchfields show
		else
			setBackground(ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
	}
	
	/**
	 * With a customer in the search field, the field shows its text and, when the billing-tab
	 * setting is 1 and the EDI module is present, copies that customer's EDI method into the
	 * parent form. With an empty search field and radio 3, the generic "belongs to master" text is
	 * shown.
	 */
	private void actionMasterAccountSelected() {
		if (srfMasterAccount.getPersistentObject() != null){
			
			setText(srfMasterAccount.getText());
			if(((JCustomer)this.parentPresentation).settingBillingTab == 1 && 
				((JCustomer)this.parentPresentation).useModuleEdiFaktLgr) {
				
				//the edi fakt method of sub-customers is derived from Master account
				((JCustomer)this.parentPresentation).cmbEdiFaktMethod.setSelectedOption(srfMasterAccount.getSelectedCustomer().getEdiMethod());
			}
			
			if(((JCustomer)this.parentPresentation).getAccessLevel() != 1 && ((JCustomer)this.parentPresentation).getMode() != 3) {
			}
			
		} else if (this.btnGroupMasterAccount.getSelectedValue() == 3)
			setText(res.getString("rb3Belongs_to_Master"));
			
	}
	
	private class MasterAccountRBBtnGroup extends ABSRBBtnGroupModel {

		MasterAccountRBBtnGroup() {
			optionValues = new int[3];
			optionText   = new String[optionValues.length];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rb1Not_Applicable");

			optionValues[1] = 2;
			optionText[1] = res.getString("rb2Is_Master_Account");
			
			optionValues[2] = 3;
			optionText[2] = res.getString("rb3Belongs_to_Master");
		}
	}
	/**
	 * Applies the enabled state and defaults for each radio value; because each case rewrites the
	 * same controls, switching back and forth always ends in the state of the last choice.
	 */
	private class MasterAccountChangeListener implements PropertyChangeListener {
		
		public void propertyChange(PropertyChangeEvent evt) {

			if(evt.getSource() == btnGroupMasterAccount) {
				switch(btnGroupMasterAccount.getSelectedValue()) {
					case 1 :
						srfMasterAccount.setEnabled(false);
						cmbAssociationTypeIsMA.setEnabled(false);
						cmbAssociationTypeIsMA.setSelectedIndex(-1);
						
						cmbAssociationTypeBelongsMA.setEnabled(false);
						cmbAssociationTypeBelongsMA.setSelectedIndex(-1);
						
						if(((JCustomer)parentPresentation).settingBillingTab == 1 && ((JCustomer)parentPresentation).useModuleEdiFaktLgr) {
							((JCustomer)parentPresentation).cmbEdiFaktMethod.setSelectedOption(0);
							
							((JCustomer)parentPresentation).cmbEdiFaktMethod.setEnabled(false);
						}
						
						// The inherit box is cleared only when access level is not 1 and mode is
						// not 3, but it is disabled in every case.
						if(((JCustomer)parentPresentation).getAccessLevel() != 1 && parentPresentation.getMode() != 3)
							cbInheritPricelist.setSelected(false);
						
						cbInheritPricelist.setEnabled(false);
						
						cbRestrictOnMAProducts.setSelected(false);
						cbRestrictOnMAProducts.setEnabled(false);
						
						rbTypeOfRelationship.setSelectedValueNone();
						rbTypeOfRelationship.setEnabled(false);
						
						putDefaultValues();
						cbAllowOtherContracts.setEnabled(false);
						cbAllowOtherPriceLists.setEnabled(false);
						
						// Clearing the search field means a later OK cannot pick up a master
						// account left over from radio 3.
						srfMasterAccount.clearField();
						break;
					case 2 :
						srfMasterAccount.setEnabled(false);
						
						// Limits the "is master" combo to association types 0 and 1.
						refreshAssociationType(btnGroupMasterAccount.getSelectedValue());

						//keep the stored association type if the customer already is master account, otherwise use the setting
						if(((JCustomer)parentPresentation).txtMasterAccount.getValue() == 2) {
							cmbAssociationTypeIsMA.setEnabled(true);
							cmbAssociationTypeIsMA.setSelectedOption(associationTypeValue);
						} else {
							cmbAssociationTypeIsMA.setSelectedOption(settingCustomerAssociation);
							if(isCustomerAssociationFixed) {
								cmbAssociationTypeIsMA.setEnabled(false);
							} else {
								cmbAssociationTypeIsMA.setEnabled(true);
							}
						}
						
						cmbAssociationTypeBelongsMA.setEnabled(false);
						cmbAssociationTypeBelongsMA.setSelectedIndex(-1);
						
						// This block only applies when the billing-tab setting is 1 and the EDI
						// module is present.
						if(((JCustomer)parentPresentation).settingBillingTab == 1 && ((JCustomer)parentPresentation).useModuleEdiFaktLgr) {
							
							//the edi fakt method is only selectable for payment type 4
							if(((JCustomer)parentPresentation).cmbPaymentType.getSelectedOption() == 4) {
								((JCustomer)parentPresentation).cmbEdiFaktMethod.setSelectedOption(0);
								
								if(((JCustomer)parentPresentation).getAccessLevel() != 1 && parentPresentation.getMode() != 3)
									((JCustomer)parentPresentation).cmbEdiFaktMethod.setEnabled(true);
							} else {
								((JCustomer)parentPresentation).cmbEdiFaktMethod.setEnabled(false);
							}
							
						}
						
						cbInheritPricelist.setEnabled(true);
						cbRestrictOnMAProducts.setEnabled(true);
						
						rbTypeOfRelationship.setEnabled(true);
						//fixed relationship as defaulted value
						rbTypeOfRelationship.setSelectedValue(1);
						
						if(rbTypeOfRelationship.getRBButton(2).isSelected()) {
							cbAllowOtherContracts.setEnabled(true);
							cbAllowOtherPriceLists.setEnabled(true);
						}
						
						srfMasterAccount.clearField();
						break;
					case 3 :	
						
						// Only when the stored form value already is 3 is the saved association
						// type restored; the combo is editable only if the current master account
						// has association type 1.
						if(((JCustomer)parentPresentation).txtMasterAccount.getValue() == 3) {
							
							if(selectedMa != null && selectedMa.getAssociationType() == 1) {//a customer that is also master account
								cmbAssociationTypeBelongsMA.setEnabled(true);
								cmbAssociationTypeBelongsMA.setSelectedOption(associationTypeValue);
							} else {
								cmbAssociationTypeBelongsMA.setEnabled(false);
								cmbAssociationTypeBelongsMA.setSelectedOption(associationTypeValue);
							}
						} 
						
						// Both branches limit the "belongs" combo to types 2 and 3 and clear the
						// "is master" combo; access level 1 differs only in keeping the search
						// field disabled.
						if(((JCustomer)parentPresentation).getAccessLevel() != 1) {
							srfMasterAccount.setEnabled(true);
							
							refreshAssociationType(btnGroupMasterAccount.getSelectedValue());
							
							cmbAssociationTypeIsMA.setEnabled(false);
							cmbAssociationTypeIsMA.setSelectedIndex(-1);
						} else {
							srfMasterAccount.setEnabled(false);
							
							refreshAssociationType(btnGroupMasterAccount.getSelectedValue());
							
							cmbAssociationTypeIsMA.setEnabled(false);
							cmbAssociationTypeIsMA.setSelectedIndex(-1);
						}
						if(((JCustomer)parentPresentation).settingBillingTab == 1 && ((JCustomer)parentPresentation).useModuleEdiFaktLgr) {
							
							if(srfMasterAccount.getSelectedCustomer() != null) {
								//the edi fakt method of sub-customers is derived from Master account
								((JCustomer)parentPresentation).cmbEdiFaktMethod.setSelectedOption(srfMasterAccount.getSelectedCustomer().getEdiMethod());
							}
							
							((JCustomer)parentPresentation).cmbEdiFaktMethod.setEnabled(false);
						}
						
						// These controls belong to the master-account side, so they are cleared
						// and locked for a customer that belongs to one.
						cbInheritPricelist.setSelected(false);
						cbInheritPricelist.setEnabled(false);
						
						cbRestrictOnMAProducts.setSelected(false);
						cbRestrictOnMAProducts.setEnabled(false);
						
						rbTypeOfRelationship.setSelectedValueNone();
						rbTypeOfRelationship.setEnabled(false);
						
						putDefaultValues();
						cbAllowOtherContracts.setEnabled(false);
						cbAllowOtherPriceLists.setEnabled(false);
						break;
				}
			}			
		}
	}
	
	//the values of this RB Group and of association type combo boxes are fixed
	// here the ABSCombobox is represented like RB Group
	public static class AssociationTypeComboModel extends ABSRBBtnGroupModel {
	
		public AssociationTypeComboModel() {
	
			if(res == null)
				res = ABSResourceBundle.getBundle("Customer_Res");
			
			optionValues = new int[4];
			optionText = new String[4];
	
			optionValues[0] = 0;
			optionText[0] = res.getString("lblAssociation_Type0");
	
			optionValues[1] = 1;
			optionText[1] = res.getString("lblAssociation_Type1");
	
			optionValues[2] = 2;
			optionText[2] = res.getString("lblAssociation_Type2");
	
			optionValues[3] = 3;
			optionText[3] = res.getString("lblAssociation_Type3");
		}
	
	}
	
	/**
	 * For value 2 only options 0 and 1 stay visible in the "is master" combo; for value 3 only
	 * options 2 and 3 stay in the "belongs" combo. Any other value changes nothing.
	 */
	private void refreshAssociationType(int value) {
		if(value == 2) {
			cmbAssociationTypeIsMA.setOptionVisible(0,true);
			cmbAssociationTypeIsMA.setOptionVisible(1,true);
			cmbAssociationTypeIsMA.setOptionVisible(2,false);
			cmbAssociationTypeIsMA.setOptionVisible(3,false);
		} else if(value == 3) {
			cmbAssociationTypeBelongsMA.setOptionVisible(0, false);
			cmbAssociationTypeBelongsMA.setOptionVisible(1, false);
			cmbAssociationTypeBelongsMA.setOptionVisible(2, true);
			cmbAssociationTypeBelongsMA.setOptionVisible(3, true);
		}
	}
	
	public boolean isInheritMAPriceList() {
		return cbInheritPricelist.isSelected();
	}
	public boolean isRestrictOnMAProducts() {
		return cbRestrictOnMAProducts.isSelected();
	}
	
	public void setInheritMaPriceList(boolean inherit) {
		cbInheritPricelist.setSelected(inherit);
	}
	
	public void setRestrictOnMAProducts(boolean restrict) {
		cbRestrictOnMAProducts.setSelected(restrict);
	}
	
	public boolean isAllowOtherPriceList() {
		return cbAllowOtherPriceLists.isSelected();
	}
	
	public boolean isAllowOtherContracts() {
		return cbAllowOtherContracts.isSelected();
	}
	
	public void setAllowOtherPriceList(boolean allow) {
		cbAllowOtherPriceLists.setSelected(allow);
	}
	
	public void setAllowOtherContracts(boolean allow) {
		cbAllowOtherContracts.setSelected(allow);
	}
	
	/**
	 * Only the radio group is toggled; the other controls follow it through the change listener.
	 */
	public void setEnabledModify(boolean enabled) {
		this.btnGroupMasterAccount.setEnabled(enabled);
	}
	
	/**
	 * 0 clears the radio selection; any other value is passed to the group unchanged.
	 */
	public void setMasterAccountRelation(int masterAccountRelation) {
		
		this.masterAccountRelation = masterAccountRelation;
		
		if(masterAccountRelation == 0)
			rbTypeOfRelationship.setSelectedValueNone();
		else
			this.rbTypeOfRelationship.setSelectedValue(masterAccountRelation);
	}
	
	public int getMasterAccountRelation () {
		return masterAccountRelation;
	}
	
	private class TypeOfRelationshipRBBtnGroup extends ABSRBBtnGroupModel {

		TypeOfRelationshipRBBtnGroup() {
			optionValues = new int[2];
			optionText   = new String[optionValues.length];

			optionValues[0] = 1;
			optionText[0] = res.getString("Fixed");

			optionValues[1] = 2;
			optionText[1] = res.getString("Free");
		}
	}
	
	/**
	 * Fixed (1) unticks and locks both "allow other" boxes, while Free (2) only unlocks them and
	 * keeps their current ticks.
	 */
	private class TypeOfRelationshipChangeListener implements PropertyChangeListener {
		
		public void propertyChange(PropertyChangeEvent evt) {

			if(evt.getSource() == rbTypeOfRelationship) {
				switch(rbTypeOfRelationship.getSelectedValue()) {
					case 1 :
						cbAllowOtherContracts.setSelected(false);
						cbAllowOtherContracts.setEnabled(false);
						
						cbAllowOtherPriceLists.setSelected(false);
						cbAllowOtherPriceLists.setEnabled(false);
						break;
					case 2 :
						cbAllowOtherContracts.setEnabled(true);
						cbAllowOtherPriceLists.setEnabled(true);
						break;
				}
			}
		}
	}
	
	//change the text of this field depending on the selected master account option
	private void actionMasterAccount() {

		// Compares against initialValue from setValue, so returning to the loaded choice does not
		// clear a change flag that was already set.
		if (initialValue != btnGroupMasterAccount.getSelectedValue())
			parentPresentation.setSomethingChanged(true);

		switch (btnGroupMasterAccount.getSelectedValue()) {

			case 1:
				srfMasterAccount.setEnabled(false);
				// Cases 1 and 2 drop the search object, so actionMasterAccountSelected will not
				// show a stale customer's text.
				srfMasterAccount.setPersistentObject(null);
				((JCustomer)parentPresentation).cmbCustomerRelated.setOptionVisible(3,false);
				setText(res.getString("rb1Not_Applicable"));
				this.rbTypeOfRelationship.setSelectedValueNone();
				break;
			
			case 2:
				srfMasterAccount.setEnabled(false);
				srfMasterAccount.setPersistentObject(null);
				((JCustomer)parentPresentation).cmbCustomerRelated.setOptionVisible(3,false);
				setText(res.getString("rb2Is_Master_Account"));
				break;
			
			// Option 3 of the parent's customer-related combo is visible only while the customer
			// belongs to a master account.
			case 3:
				((JCustomer)parentPresentation).cmbCustomerRelated.setOptionVisible(3,true);
				setText(srfMasterAccount.getText());
				if (((JCustomer)parentPresentation).getAccessLevel() == 1)
					srfMasterAccount.setEnabled(false);
				else
					srfMasterAccount.setEnabled(true);
				this.rbTypeOfRelationship.setSelectedValueNone();
				break;
		}
		
	}

	/**
	 * Reads the stored object (getObject), not the edited current object that actionOk uses, so
	 * Cancel returns to the saved state.
	 */
	private void mapObjectToScreenInMasterAccountField() {
		
		Customer c = (Customer) parentPresentation.getObject();
		
		int defaultAssociationType = c.getAssociationType();
		// The association type is stored before setValue, so logic run by the radio change can
		// restore it from associationTypeValue.
		this.setAssociationType(defaultAssociationType);
		
		int defaultMAType = c.getUseMasterAccount();
		this.setValue(defaultMAType);
		
		// A master account is kept only for value 3; otherwise it is cleared so the search field
		// and selectedMa are reset.
		if(defaultMAType == 3)
			this.setMasterAccount(c.getMasterAccount());
		else
			this.setMasterAccount(null);
		
		this.setInheritMaPriceList(c.isInheritMAPriceList());
		this.setRestrictOnMAProducts(c.isRestrictOnMAProducts());
		this.setAllowOtherContracts(c.isAllowOtherContracts());
		this.setAllowOtherPriceList(c.isAllowOtherPriceLists());
		this.setMasterAccountRelation(c.getMasterAccountRelation());
	}
}
