/*
 * Provides an external field whose dialog chooses which contract attributes of one attribute group
 * count for compliancy on one contract. The dialog loads the available attributes for the group
 * and the saved selection for contractID and the group. Each select or deselect is compared with
 * that saved snapshot to record a pending insert or delete. Saving sends the pending changes, then
 * refreshes the field text and the customer compliancy table through the compliancy label. Callers
 * set contractID, the group number, labelText and the compliancy label before opening the dialog,
 * since every step reads them.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.CompliancyGroupAttributes;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.IContractPricingGroupFields;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ICompliancyField;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSCompliancyContractAttributes extends JABSExternalField implements ICompliancyField {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
	private JABSCompliancyLabel label;
	private JLabel lblGroup;
	private JABSRedisplayField txtGroup;
	private String componentName;
	private int contractAttributeGroupNumber;
	private long contractID;
	private String labelText;	
	/**
	 * Pending changes for the next save, each flagged 'I' for insert or 'D' for delete; the list
	 * is cleared whenever the saved selection is reloaded.
	 */
	ArrayList<CompliancyGroupAttributes> changedContractAttributes = new ArrayList<CompliancyGroupAttributes>();
	/**
	 * Snapshot of what the server holds for this contract and group, used to decide whether a
	 * select or deselect is a real change or an undo of one; contains and remove depend on
	 * CompliancyGroupAttributes equality.
	 */
	ArrayList<CompliancyGroupAttributes> selectedContractAttributes = new ArrayList<CompliancyGroupAttributes>();

	/**
	 * Field to define compliancy group attributes for the contract
	 * @param componentName - unique name for the component
	 */
	public JABSCompliancyContractAttributes(String componentName) {
		super();
		this.componentName = componentName; 	
		// One dialog instance is created per field and reused on every open.
		availableCompliancyContractAttributes = new AvailableCompliancyContractAttributes();
		setDialog(availableCompliancyContractAttributes);
	}

	/**
	 * Opens the AvailableCompliancyContractAttributes window
	 */
	public void openDialog() {
		// Guards against a field with no dialog assigned by showing an error message instead of
		// opening.
		if (dialog == null) { 
			JOptionPane.showMessageDialog(this,res.getString("msgNo_dialog_defined"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// APPLICATION_EXCLUDE keeps this dialog usable while other application-modal dialogs are
		// showing.
		dialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		dialog.setLocationRelativeTo(this);
		// Initial settings must be applied before actionOpen so the dialog opens with them in
		// place.
		actionBeforeSettingVisible();
		((AvailableCompliancyContractAttributes)dialog).actionOpen(0,null);
	}

	/**
	 * Initial settings before opening AvailableCompliancyContractAttributes window
	 */
	public void actionBeforeSettingVisible() {
		((AvailableCompliancyContractAttributes)dialog).initialSettings();
	}
	
	/**
	 * Releases resources
	 */
	@Override
	public void actionDestroy() {
		super.actionDestroy();
		if (availableCompliancyContractAttributes != null) {
			availableCompliancyContractAttributes.actionDestroy();
		}
	}
	
	private AvailableCompliancyContractAttributes availableCompliancyContractAttributes;

	/**
	 * Window to define contract attributes for selected compliancy group
	 *
	 */
	public class AvailableCompliancyContractAttributes extends JABSAvailableOptions {

		AvailableCompliancyContractAttributes() {
			super(0, null);
			setTitleForm(JABSCompliancyContractAttributes.this.res.getString("titleSelect_Contract_Attributes_Compliancy"));
			setTitleAvailable(JABSCompliancyContractAttributes.this.res.getString("Attributes_Available"));
			setTitleSelected(JABSCompliancyContractAttributes.this.res.getString("Attributes_Selected"));
		}		
		

		/**
		 * Create criteria to load available contract attributes for selected group
		 */
		@Override
		@SuppressWarnings("unchecked")
		public ArrayList<ContractAttribute> getInitialCollectionAvailable() {
			SelectionCriteria sc = new SelectionCriteria();
			// Restricts the query to attributes of the current group number, plus a condition on
			// sequenceNumber.
			sc.addCondition("groupNumber",1,contractAttributeGroupNumber,9);
			sc.addCondition("sequenceNumber",3,0,9);

			ArrayList<ContractAttribute> allData = new ArrayList<ContractAttribute>();
			try {
				allData = (ArrayList<ContractAttribute>)ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ContractAttribute.class);
			} catch (ServerArchipelException e) {
				// After a server error the handler runs and the empty list created above is
				// returned, so the dialog shows no available attributes.
				ExceptionHandler.handle(e);
			}
			/** 
			 * Group 11 does not offer the Rent Discount and Wash Discount attributes for compliance.
			 */
			if (contractAttributeGroupNumber == 11) {
				// For group 11 the attributes whose internal names match the RentDiscount and
				// WashDiscount pricing fields are removed; the other groups keep the full list.
				allData = allData.stream()
				.filter(atribute -> !(atribute.getInternalName().equals(IContractPricingGroupFields.FIELDS.RentDiscount.getName())
									|| atribute.getInternalName().equals(IContractPricingGroupFields.FIELDS.WashDiscount.getName())))
			    .collect(Collectors.toCollection(ArrayList::new));
			}
			return allData;
		}		

		/**
		 * Load selected contract attributes for selected group
		 */
		@Override
		public ArrayList<CompliancyGroupAttributes> getCollectionSelected() {			
			try {
				// If loading fails the previous snapshot is kept, and pending changes are still
				// cleared below.
				selectedContractAttributes = (ArrayList<CompliancyGroupAttributes>)ProxyAppServer.getInstance().getContractMgr().loadAllForAttributeGroup(contractID, contractAttributeGroupNumber);
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			// Reloading the selection discards unsaved changes, so reopening the dialog starts
			// with nothing pending.
			changedContractAttributes.clear();			
			
			return selectedContractAttributes;
		}

		@Override
		protected TableColumnModel initTableColumnModel() {
			TableColumnModel tcm = new DefaultTableColumnModel();
			// A single column, model index 0, 250 pixels wide, which matches the one-column table
			// model below.
			tcm.addColumn(new TableColumn(0,250));
			return tcm;
		}

		@Override
		protected IABSTableModel initTableModel() {
			return new JABSAvailableOptions.DefaultAvailableTableModel() {
				@Override
				public int getColumnCount() {
					return 1;
				}

				@Override
				public String getColumnName(int col) {
					return JABSCompliancyContractAttributes.this.res.getString("lblDescription");
				}

				@Override
				public Object getValueAt(int row, int col) {
					// Each row is treated as a ContractAttribute and shows only its factory name.
					ContractAttribute attribute = (ContractAttribute)getObjectAt(row);
					switch (col) {
					case 0:
						return attribute.getFactoryName();
					default:
						return null;
					}
				}
			};
		}


		@Override
		protected void createHeaderPanel() {
			// Loads the bundle again if it is unset, so building the header never reads a null
			// bundle.
			if (res == null) 
				res = ABSResourceBundle.getBundle("Contract_Res");
			headerPanel = new ABSGridBagPanel();			
			lblGroup = new JLabel();
			lblGroup.setText(res.getString("lblGroup"));
			txtGroup = new JABSRedisplayField();
			txtGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblGroup.setLabelFor(txtGroup);
			((ABSGridBagPanel)headerPanel).addComponent(lblGroup, 1, 1);
			((ABSGridBagPanel)headerPanel).addComponent(txtGroup, 1, 2,2,1);								   
		}


		@Override
		public void fillHeaderPanelControls() {
			// The header shows the plain label text, without the All or Multiple suffix that
			// setCompliancyText adds.
			txtGroup.setText(labelText);			
		}

		@Override
		public PersistentObject selectedObject2TableObject(PersistentObject po) {
			// Objects move from the selected list to the table unchanged.
			return po;
		}     		
		

		/**
		 * Store changed attributes to database and refresh field text and compliancy grid
		 */		
		@Override
		public boolean actionSave() {
			// Pending changes are sent only after the base save succeeds; a server failure turns
			// the result false.
			boolean save = super.actionSave();
			if (save) {
				try {
					ProxyAppServer.getInstance().getContractMgr().saveAllCompliancyContractAttributes(changedContractAttributes, contractID);
				} catch (ServerArchipelException e) {
				    save = false;
				}				
				// The text and customer grid are refreshed once the base save succeeds, whether or
				// not the server call did; model1's rows are counted against the full available
				// list.
				setCompliancyText(model1.getDataArray(), getInitialCollectionAvailable());
				refreshCustomerCompliancyGrid();
			}
			return save;
		}
		
		/**
		 * Check if unselecting an attribute and if it is saved in the database then add it to changedContractAttributes list 
		 */		
		@Override		
		protected boolean actionsBeforeDeselect(PersistentObject po) {       
			// The object may be a ContractAttribute chosen in this session or a
			// CompliancyGroupAttributes from the saved snapshot, so both are turned into one
			// comparable form.
			CompliancyGroupAttributes compliancyAttribute = null;
			if (!(po instanceof CompliancyGroupAttributes )) 
				compliancyAttribute = buildContractCompliancyAttribute((ContractAttribute) po);
			else 
				compliancyAttribute = (CompliancyGroupAttributes)po;
			
			// A saved attribute being deselected becomes a pending 'D'; one that was only added
			// this session has its pending 'I' removed, so selecting then deselecting attribute B
			// leaves no change.
			if (selectedContractAttributes.contains(compliancyAttribute)) {
				compliancyAttribute.setDbFlag('D');
				changedContractAttributes.add(compliancyAttribute);
			}
			else {
				changedContractAttributes.remove(compliancyAttribute);
			}
			return true;
		}	
		
		protected CompliancyGroupAttributes buildContractCompliancyAttribute(ContractAttribute contractAttribute) {
			// The result carries the attribute ID and a Contract holding only contractID, which is
			// enough to match snapshot entries and to be saved.
			CompliancyGroupAttributes compliancyAttribute = new CompliancyGroupAttributes(contractAttribute.getID());
			Contract contract = new Contract(contractID);
			compliancyAttribute.setContract(contract);
			return compliancyAttribute;			
		}
		
		/**
		 * Check if it's OK to select the object. If the attribute was selected and saved to database then delete it from changedContractAttributes list
		 * otherwise if not selected before then add it to changedContractAttributes list. 
		 */		
		@Override
		protected boolean isOkToSelect(PersistentObject obj) {
			CompliancyGroupAttributes compliancyAttribute = buildContractCompliancyAttribute((ContractAttribute) obj);			
			// Reselecting a saved attribute cancels its pending delete; any other attribute
			// becomes a pending 'I'.
			if (selectedContractAttributes.contains(compliancyAttribute)) {
				changedContractAttributes.remove(compliancyAttribute);
			}
			else {
				compliancyAttribute.setDbFlag('I');
				changedContractAttributes.add(compliancyAttribute);				
			}
			return true;
		}
	}


	public String getComponentName() {
		return componentName;
	}

	public void setCompliancyLabel(JABSCompliancyLabel label) {
		this.label = label;		
	}

	public boolean isCompliant(Object value) {
		return value != null ? (Boolean)value : false;
	}	
	
	public int getContractAttributeGroupNumber() {
		return contractAttributeGroupNumber;
	}

	public void setContractAttributeGroupNumber(int contractAttributeID) {
		this.contractAttributeGroupNumber = contractAttributeID;
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	/**
	 * Builds the field text from labelText. If all 5 available attributes are selected, the lblAll
	 * text is appended. If only one is selected, its factory name is appended. If 2 to 4 are
	 * selected, the lblMultiple text is appended. If none are selected, or either list is null,
	 * labelText stands alone. Only the sizes are compared, and a single selected item must be a
	 * ContractAttribute for the cast.
	 */
	public void setCompliancyText(ArrayList<?> selectedAttributes, ArrayList<ContractAttribute> allAttributes)  {
		String text = labelText;
		if (allAttributes != null && selectedAttributes != null) {
			if (allAttributes.size() == selectedAttributes.size())
				text = text + ": " + res.getString("lblAll");
			else if (!selectedAttributes.isEmpty())
				text = text + ": " + (selectedAttributes.size() == 1 ? ((ContractAttribute)selectedAttributes.get(0)).getFactoryName() : res.getString("lblMultiple"));
		}			
		setText(text);
	}
	
	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}
	
	/**
	 * Groups 10, 12 and 13 fetch billing, logistics and miscellaneous compliancy rows for the
	 * contract; any other group number, such as 11, refreshes nothing. If a fetch fails, customers
	 * stays null and is still passed on. The compliancy label must be set first, or these calls
	 * throw a NullPointerException.
	 */
	public void refreshCustomerCompliancyGrid() {
		ArrayList<DTOCustomerContractCompliancy> customers = null;
		switch (contractAttributeGroupNumber) {
		case 10: 
			try {
				customers =(ArrayList<DTOCustomerContractCompliancy>)ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductBillingCompliancy(contractID);
			} catch (ServerArchipelException e) {	ExceptionHandler.handle(e);	}
			label.refreshCompliancyForData(customers);
			label.refreshCustomersTable(customers);
			

			break;
		case 12: 
			try {
				customers =(ArrayList<DTOCustomerContractCompliancy>)ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductLogisticsCompliancy(contractID);
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			label.refreshCompliancyForData(customers);
			label.refreshCustomersTable(customers);
			break;

		case 13: 
			try {
				customers =(ArrayList<DTOCustomerContractCompliancy>)ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductMiscellaneousCompliancy(contractID);
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			label.refreshCompliancyForData(customers);
			label.refreshCustomersTable(customers);
			break;
		}
	}

	public JABSCompliancyLabel getCompliancyLabel() {
		return label;
	}
	
}
