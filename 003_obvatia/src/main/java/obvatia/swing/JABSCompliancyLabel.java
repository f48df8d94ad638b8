/*
 * A Swing label that shows a compliancy icon for the fields linked to it and, when clicked, opens
 * a dialog for editing the compliancy rule behind them. setDelegate walks the linked fields, asks
 * the delegate whether customer data is available and whether each field holds the same value for
 * every customer, and looks up the stored rule by field name. From these it derives a status and
 * an icon, which it applies through setCompliancy. The label and its inner dialog share
 * contractCompliancy, compliancyStatus and delegate. A save writes the rule to the server, reloads
 * the delegate's list and recomputes the label through refreshCompliancy.
 */
package obvatia.swing;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.contract.CompliancyDelegate;
import obvatia.forms.contract.JABSCompliancyAllowChargeCBWrapper;
import obvatia.forms.contract.JContractCompliancyRule;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class JABSCompliancyLabel extends JABSLabel {

	protected CompliancyDelegate.COMPLIANCY	compliancy;

	protected ContractCompliancy	contractCompliancy;
	/**
	 * Assigned only by setDelegate and handed to the rule panel by the dialog's
	 * refreshHeaderValues.
	 */
	protected int	compliancyStatus; //0 - not available, 1 - has compliancy, 2 - compliancy for partial data, 3 - verify needed
	protected CompliancyDelegate	delegate;

	/**
	 * Created only by a click on the label, so isSomethingChangedOnPresObj and
	 * refreshCustomersTable need a prior click to have a dialog to call.
	 */
	protected ModifyCompliancyTemplateLineDialog modifyDlg;

	/**
	 * Holds each registered field once; getLabelForList returns this same list, so the dialog sees
	 * fields registered after it was built.
	 */
	protected List<ICompliancyField> labelForList = new ArrayList<>();

	public JABSCompliancyLabel() {
		addClickListener();
	}

	public JABSCompliancyLabel(String text) {
		super(text);
		addClickListener();
	}

	public CompliancyDelegate.COMPLIANCY getCompliancy() {
		return compliancy;
	}

	/**
	 * A null compliancy clears the icon. An open dialog is refreshed so its panel reflects the
	 * contractCompliancy and compliancyStatus current at this point.
	 */
	public void setCompliancy(CompliancyDelegate.COMPLIANCY compliancy, boolean grayIcons) {
		this.compliancy = compliancy;
		ImageIcon icon = null;
		if (compliancy != null) {
			icon = CompliancyDelegate.getCompliancyIcon(compliancy);
		}
		setIcon(icon);

		if (modifyDlg != null) {
			modifyDlg.refreshHeaderValues();
		}

		updateUI();
	}

	protected void addClickListener() {

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicks do nothing while no compliancy is set, for example when setDelegate found
				// no rule.
				if (compliancy != null) {
					try {
						// Only one editor exists at a time: a dialog left from an earlier click is
						// disposed before a new one is built.
						if (modifyDlg != null) {
							modifyDlg.dispose();
							modifyDlg = null;
						}

						modifyDlg = new ModifyCompliancyTemplateLineDialog(delegate.getAccessLevel(), getLabelForList());

						modifyDlg.refreshHeaderValues();
						modifyDlg.setVisible(true);
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}

				}
			}
		});
	}

	public void setContractCompliancy(ContractCompliancy contractCompliancy) {
		this.contractCompliancy = contractCompliancy;
	}

	/**
	 * Set the component for which the compliancy label is for
	 * @param compliancyField the component for which the compliancy label is for
	 */
	public void setCompliancyLabelFor(ICompliancyField compliancyField) {
		if (compliancyField == null) {
			throw new IllegalArgumentException("Invalid argument compliancyField!");
		}
		// Registering a field twice does not duplicate it, but the field's back link to this label
		// is set on every call.
		if (!labelForList.contains(compliancyField)) {
			labelForList.add(compliancyField);
		}
		compliancyField.setCompliancyLabel(this);
	}

	public List<ICompliancyField> getLabelForList() {
		return labelForList;
	}

	/**
	 * Check if was something changed on the contract compliancy preset object.
	 * @return true if something was changed on the contract compliancy preset object.
	 */
	public boolean isSomethingChangedOnPresObj() {
		return modifyDlg.isSomethingChangedOnPresObj();
	}

	/**
	 * Editing dialog that hosts a JContractCompliancyRule panel and reads and writes the enclosing
	 * label's contractCompliancy.
	 */
	protected class ModifyCompliancyTemplateLineDialog extends ABSSimpleDialog {

		protected ABSResourceBundle	res					= ABSResourceBundle.getBundle("CompliancyTemplate_Res");
		protected JABSButton			btnSave				= new JABSSaveAndExitButton(true);
		protected JContractCompliancyRule	contractCompliancyRuleDlg;

		protected List<ICompliancyField>	labelForList;

		/**
		 * Set only through the panel's setSomethingChanged override. It drives the save button and
		 * the confirmation prompt in actionClose.
		 */
		protected boolean isSomethingChanged = false;

		public ModifyCompliancyTemplateLineDialog(int accessLevel, List<ICompliancyField> labelForList) throws Exception {
			super(null);

			this.labelForList = labelForList;

			// Excluding the dialog from toolkit modality keeps it usable while other modal dialogs
			// are open.
			setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);

			// The panel has to exist before jbInit, which adds it to the content pane.
			contractCompliancyRuleDlg = createPresentationObject();

			jbInit();
			setTitleDialog(res.getString("titleCompliancyRule"));

			Image img = ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png");
			setIconImage(img);

		}

		/**
		 * Check if something changed on the contract compliancy preset object.
		 * @return true if something changed on the contract compliancy preset object.
		 */
		public boolean isSomethingChangedOnPresObj() {
			return isSomethingChanged;
		}

		public void jbInit() throws Exception {

			super.jbInit();

			getContentPane().add(contractCompliancyRuleDlg, BorderLayout.CENTER);
			getContentPane().setPreferredSize(new Dimension(600, 600));

			// Packing before centerDialog gives the dialog the real size that the centring
			// arithmetic uses.
			pack();

			centerDialog();
		}

		protected JABSScrollableToolBar buildToolBar() {
			ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();

			Action saveAction = new AbstractAction("save") {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionSave();
					debugUserAction("actionSave");
				}
			};
			btnSave.setTABTraverseable(false);
			// The binding fires on release of F10 anywhere in the window and runs the same save as
			// a button click.
			btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
			btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionSave();
					debugUserAction("actionSave");
				}
			});

			// Save starts disabled and is enabled only when the panel reports a change through
			// setSomethingChanged.
			btnSave.setEnabled(false);
			listToolBar.add(btnSave);
			listToolBar.add(btnExit);

			return new JABSScrollableToolBar(listToolBar);
		}

		/**
		 * Runs after each click and whenever setCompliancy is called while the dialog exists, so
		 * the panel follows the label's current record and status.
		 */
		public void refreshHeaderValues() {
			contractCompliancyRuleDlg.setCurrentObject(contractCompliancy);
			contractCompliancyRuleDlg.setLabelForList(labelForList);

			contractCompliancyRuleDlg.setCompliancyStatus(compliancyStatus);

			contractCompliancyRuleDlg.setCompliancyLabel(JABSCompliancyLabel.this);
		}

		/**
		 * Each dimension is clamped to the screen so the location never goes negative. For
		 * example, a frame 700 wide on a 1920-wide screen gets x = (1920 - 700) / 2 = 610.
		 */
		public void centerDialog() {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = this.getSize();
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;
			this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		}

		protected JContractCompliancyRule createPresentationObject() {
			contractCompliancyRuleDlg = new JContractCompliancyRule(delegate.getMode(), delegate.getAccessLevel(), delegate) {
				@Override
				public java.lang.String getInternalName() {
					// The name is read from the label's contractCompliancy at call time, so a
					// record replaced by getCompliancyRule is picked up.
					return JABSCompliancyLabel.this.contractCompliancy.getContractAttribute().getInternalName();
				}
				@Override
				public String getRadioButtonText(int value) {
					// The first matching field decides the text. A radio group counts only when
					// the button for its selected value is really selected; otherwise the loop
					// moves on. Null is returned when no field matches.
					for (ICompliancyField comp : ModifyCompliancyTemplateLineDialog.this.labelForList) {
						if (comp instanceof ABSCompliancyRBBtnGroup) {
						// the text is taken from the button group whose selected button is really selected
						if (((ABSCompliancyRBBtnGroup)comp).getRBButton(((ABSCompliancyRBBtnGroup)comp).getSelectedValue()).isSelected()) {
							return ((ABSCompliancyRBBtnGroup) comp).getRBButton(value).getText();
						}
						} else if (comp instanceof ABSCompliancyRBBtnGroupModel.MyCompliancyComboBox) {
							return ((ABSCompliancyRBBtnGroupModel.MyCompliancyComboBox)comp).getItemAt(value).toString();
						} else if (comp instanceof JABSCompliancyAllowChargeCBWrapper) {
							return ((JABSCompliancyAllowChargeCBWrapper)comp).getItemAt(value).toString();							
						}
					}
					return null;
				}
				@Override
				public void setSomethingChanged(boolean somethingChanged) {
					ModifyCompliancyTemplateLineDialog.this.btnSave.setEnabled(somethingChanged);
					ModifyCompliancyTemplateLineDialog.this.isSomethingChanged = somethingChanged;
				}
			};
			return contractCompliancyRuleDlg;
		}

		public boolean actionSave() {
			ContractCompliancy cc = (ContractCompliancy) contractCompliancyRuleDlg.getCurrentObject();
			// The chosen rule is copied onto the label's record before the server calls, so the
			// label reflects it even if a call fails.
			contractCompliancy.setCompliancyRule(cc.getCompliancyRule());

			Contract contract = cc.getContract();
			try {
				// rule 999 means no rule
				if (cc.getID() < 0L && cc.getCompliancyRule() != 999) {
					ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(cc);
				} else if (cc.getID() > 0L && cc.getCompliancyRule()  == 999) {
					// if rule is set to none, delete the record for the compliancy
					updateCompliancyRuleForGroup(contractCompliancy);
					ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(cc.getID(), ContractCompliancy.class);
					// After the delete the label has no record, so updateCompliancyRuleForGroup
					// returns at once when given this null value.
					contractCompliancy = null;
				}else if (cc.getID() > 0L) {
					ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(cc);
				}
				
				if(cc.getCompliancyRule() != 999){	
					updateCompliancyRuleForGroup(contractCompliancy);
				}
				
				// The list is reloaded from the server and each entry is pointed at the same
				// contract object before the delegate takes it.
				List<ContractCompliancy> contractCompliancyList = 
						ProxyAppServer.getInstance().getContractMgr().getAllContractCompliancyForContract(contract.getID());
				for (ContractCompliancy c : contractCompliancyList) {
					c.setContract(contract);
				}
				delegate.setContractCompliancyList(contractCompliancyList);
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
				// On a server failure the dialog stays open and the label is not recomputed.
				return false;
			}

			if (delegate.getParentPresentationObject() != null) {
				//the JABSDialog could have no parent
				delegate.getParentPresentationObject().loadContractCompliancyRules();
			}

			// refreshCompliancy re-runs setDelegate, which may replace contractCompliancy with a
			// fresh record or a 999 placeholder.
			refreshCompliancy();
			
			setVisible(false);
			actionDestroy();
			
			return true;
		}
		
		/**
		 * A group attribute is one whose internal name starts with "Table" and whose sequence
		 * number is 0. Groups 16 and 17 have dedicated calls. For any other group, substring(6)
		 * drops the first six characters, so "Table_Sizes" passes "Sizes". A non-group attribute
		 * is propagated only when it is in group 11.
		 */
		private void updateCompliancyRuleForGroup(ContractCompliancy contractCompliancy) throws ServerArchipelException {
			if(contractCompliancy == null){
				return;
			}
			boolean isGroupAttribute = 
					   contractCompliancy.getContractAttribute().getInternalName().startsWith("Table") 
					&& contractCompliancy.getContractAttribute().getSequenceNumber() == 0;
			if (isGroupAttribute) {
				if(contractCompliancy.getContractAttribute().getGroupNumber() == 16){ //16 = Emblem Types group number
					ProxyAppServer.getInstance().getContractMgr().updateCompliancyRuleForEmblemTemplates(contractCompliancy.getContract().getID(), contractCompliancy.getCompliancyRule());	
				}else if(contractCompliancy.getContractAttribute().getGroupNumber() == 17){ //17 = Wearer Functions group number
					ProxyAppServer.getInstance().getContractMgr().updateCompliancyRuleForWearerFunctions(contractCompliancy.getContract().getID(), contractCompliancy.getCompliancyRule());
				}else{
					String groupAttributeTableName = contractCompliancy.getContractAttribute().getInternalName().substring(6);					
					ProxyAppServer.getInstance().getContractMgr().updateCompliancyRuleForAllContractProducts(contractCompliancy.getContract().getID(), contractCompliancy.getCompliancyRule(), groupAttributeTableName);
				}
			}else if(contractCompliancy.getContractAttribute().getGroupNumber() == 11){ //11 = Pricing group number
				ProxyAppServer.getInstance().getContractMgr().updateCompliancyRulePricingForAllContractProducts(contractCompliancy.getContract().getID(), contractCompliancy.getCompliancyRule());
			}
		}

		private boolean canCloseDialog(){
			int option = JOptionPane.showConfirmDialog(this,
					res.getString("msgSave"), res.getString("msgConfirmation"), 
					JOptionPane.YES_NO_CANCEL_OPTION);
			
			// No clears the change flag, which also disables save. Yes saves and returns true
			// whatever actionSave returns. Cancel, or closing the prompt, keeps the dialog open.
			if (JOptionPane.NO_OPTION == option) {
				contractCompliancyRuleDlg.setSomethingChanged(false);
				return true;
			}else if (JOptionPane.YES_OPTION == option) {
				actionSave();
				return true;
			}
			return false;
		}
		
		/**
		 * Try to close the dialog. If the user changed something on the template, then the user will be asked if the change on the template
		 * must be saved.
		 * @return false if the dialog stays open, otherwise the result of the superclass close.
		 */
		@Override
		public boolean actionClose() {
			// Stays false when the user cancels, so the caller knows the dialog remained open.
			boolean ret = false;
			boolean canCloseDialog = true;
			if (isSomethingChanged) {
				canCloseDialog = canCloseDialog();
			}
			
			if (canCloseDialog) {
				ret = super.actionClose();
				setVisible(false);
				actionDestroy();
				
				dispose();
			}
			return ret;
			
		}

		public void refreshCustomersTable(List<DTOCustomerContractCompliancy> customersList) {
			contractCompliancyRuleDlg.refreshCustomersTable(customersList);
		}
		
		@Override
		public void actionDestroy() {
			super.actionDestroy();
		}
	}

	/**
	 * Status starts at 1. With customer data, every field is checked: any field whose value
	 * differs across customers sets status 2, and the rule of the last field wins. Without data,
	 * only the first field is read; status becomes 0 and the loop stops. Rule 999 overrides either
	 * case with status 3. A null delegate or an empty list leaves the rule at -1, which clears the
	 * icon. For example, two fields where the second differs, with rule 5, give status 2 and
	 * calculateCompliancy(5, false).
	 */
	public void setDelegate(CompliancyDelegate delegate) {
		this.delegate = delegate;
		CompliancyDelegate.COMPLIANCY compliancy = null;
		int contractCompliancyRule = -1;
		boolean isSameValueForAllCustomers = true;
		boolean grayIcons = false;
		
		compliancyStatus = 1;
		
		if (labelForList != null) {
			for (ICompliancyField field : labelForList) {
				if (delegate != null  && delegate.isDataAvailable()) {
					if (!delegate.checkIfFieldIsCompliantForAllCustomers(field)) {
						isSameValueForAllCustomers = false;
						compliancyStatus = 2;
					}
					contractCompliancyRule = getCompliancyRule(field.getComponentName());
				} else if (delegate != null) {
					contractCompliancyRule = getCompliancyRule(field.getComponentName());
					compliancyStatus = 0;
					grayIcons = true;
					break;
				}
			}
		}
		
		if (contractCompliancyRule > -1) {
			if (contractCompliancyRule == 999) {
				compliancyStatus = 3;
			}
			compliancy = CompliancyDelegate.calculateCompliancy(contractCompliancyRule, isSameValueForAllCustomers);
		}
		
		setCompliancy(compliancy, grayIcons);
	}

	/**
	 * A field with no stored record gets an unsaved placeholder carrying rule 999, the field name
	 * and the delegate's contract. Either way the record becomes the label's contractCompliancy,
	 * which the dialog then edits. The delegate must already be set.
	 */
	public int getCompliancyRule(String componentName) {
		ContractCompliancy cc = delegate.getContractCompliancy(componentName);
		if (cc == null) {
			cc = new ContractCompliancy();
			cc.setCompliancyRule(999);
			
			ContractAttribute ca = new ContractAttribute();
			ca.setInternalName(componentName);
			cc.setContractAttribute(ca);
			cc.setContract(delegate.getContract());
		}
		contractCompliancy = cc;
		
		return cc.getCompliancyRule();
	}
	
	/**
	 * Recomputes the icon and status from the delegate's current list, for example after a save
	 * has replaced that list.
	 */
	public void refreshCompliancy() {
		setDelegate(delegate);
	}

	public void refreshCompliancyForData(List<DTOCustomerContractCompliancy> customersList) {
		if (delegate != null) {
			// The copy receives the new customer data and becomes the label's delegate, while the
			// previous delegate's own data is left unchanged. With no delegate set, nothing
			// happens.
			CompliancyDelegate newCompliancyDelegate = delegate.makeCopy();
			newCompliancyDelegate.setData(customersList);
			setDelegate(newCompliancyDelegate);
		}
	}
	

	public CompliancyDelegate getDelegate() {
		return delegate;
	}
	
	/**
	 * Release the resources of the dialog and of the fields this label is for.
	 */
	public void actionDestroy() {
		// Null entries in the field list are skipped, and the dialog is destroyed only if a click
		// ever created it.
		if (modifyDlg != null) {
			modifyDlg.actionDestroy();
		}
		
		for (ICompliancyField comp : labelForList) {
			if (comp != null) {
				comp.actionDestroy();
			}
		}
	}
	
	public void refreshCustomersTable(List<DTOCustomerContractCompliancy> customersList) {
		// Needs a dialog opened by an earlier click.
		modifyDlg.refreshCustomersTable(customersList);
	}
}
