/*
 * Edits one turnover row of the customer tax definition: a turnover group and its percentage. The
 * combo of turnover groups is filtered by the parent definition's specific tax group code when one
 * is set, otherwise by the invoice line type's tax group ID. In modes 1 and 4 the group can be
 * chosen and the percentage is proposed as whatever the parent form's rows still leave up to 100.
 * mapScreenToObject copies the customer and line type from the parent and sets the row's insert or
 * update flag. The parent saves the rows, since load, store, create and remove do nothing here.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerInvLineTypeTaxTurnoverDef;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerInvLineTypeTogDef;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JCustomerInvLineTypeTurnover  extends JABSPresentationObject {

	ABSResourceBundle res;
	 
	JLabel lblTurnoverGroup;
	TurnoverGroupComboBox cmbTurnoverGroup;
	JLabel lblPercentage;
	JABSRealTextField txtPercentage;
	
	int type;
	
	public JCustomerInvLineTypeTurnover() {
		setCurrentObject(new CustomerInvLineTypeTogDef());
	}
	
	protected void mapObjectToScreen(PersistentObject po) {
		CustomerInvLineTypeTogDef cptd = (CustomerInvLineTypeTogDef) po;

		CustomerInvLineTypeTaxTurnoverDef parent = (CustomerInvLineTypeTaxTurnoverDef) getParentObject();
		if(parent == null) return;
		
		// These defaults stay in place when neither a specific tax group nor a line type group is
		// reachable.
		long taxGroupID = 0;
		String taxGroupCode = "";
		
		try {
			if (parent.getTax() != null) {
				taxGroupCode = parent.getTax().getTaxGroup().getCode();
			} else {
				taxGroupID = parent.getInvLineType().getTaxGroup().getID();
			}
		} catch (NullPointerException npe) {
			// DO NOTHING - do not assign any tax group
		}
		
		// A positive ID can only come from the line type branch, so filtering by ID means no
		// specific tax group is set.
		if (taxGroupID > 0) {
			cmbTurnoverGroup.refresh(taxGroupID);
		} else {
			cmbTurnoverGroup.refresh(taxGroupCode);
		}
		
		cmbTurnoverGroup.setSelectedItem(cptd.getTurnoverGroup());

  		// The turnover group can be changed only in modes 1 and 4. In other modes the row keeps
  		// its group.
  		cmbTurnoverGroup.setEnabled(getMode() == 1 || getMode() == 4);
		txtPercentage.setValue(cptd.getPercentage());
		
		if (getMode() == 1 || getMode() == 4) {
   			// This overrides the stored percentage with the remainder. For example, when the
   			// parent's rows total 60, the field is set to 40. calculateTotal also refreshes the
   			// parent's total field, and this cast needs the parent presentation object to be
   			// JCustomerInvLineTypeTax.
   			txtPercentage.setValue(100.0 - ((JCustomerInvLineTypeTax)getParentPresObj()).calculateTotal());
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		CustomerInvLineTypeTogDef cptd = (CustomerInvLineTypeTogDef) po;

		CustomerInvLineTypeTaxTurnoverDef parent = (CustomerInvLineTypeTaxTurnoverDef) getParentObject();
		if(parent == null) return;
		  
		cptd.setCustomer(parent.getCustomer());
		cptd.setInvoiceLineType(parent.getInvLineType());
		cptd.setTurnoverGroup((TurnoverGroup) cmbTurnoverGroup.getSelectedItem());
  		cptd.setPercentage(txtPercentage.getValue());

		// A row already flagged 'U' keeps 'U' in modes 1 and 4. A row flagged 'I' keeps 'I' when
		// edited in mode 2, so a row that has not yet been stored is still saved as an insert.
		if ((getMode() == 1 || getMode() == 4) && cptd.getDbFlag() != 'U' ) {
			cptd.setDbFlag('I');			
		}
		if (getMode() == 2 && cptd.getDbFlag() != 'I' ) {
			cptd.setDbFlag('U');
		}		
	}
	
	public PersistentObject load(long oID) throws Exception {
		return null;
	}

	public void store() throws Exception {
		//not applicable
	}

	public void create()
	{
		//not applicable
	}
	
	public void remove()
	{
		//not applicable
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
		
		lblTurnoverGroup = new JLabel();
		lblTurnoverGroup.setText(res.getString("lblTurnoverGroup_Text1"));
		cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox();
		cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbTurnoverGroup.setNotNull(true);		
		lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);
		
		lblPercentage = new JLabel();
		lblPercentage.setText(res.getString("lblPercentage_Text"));
		txtPercentage = new JABSRealTextField();
		txtPercentage.setNoOfChars(6);
		txtPercentage.setFractionDigits(2);
		txtPercentage.setPositive(true);
		txtPercentage.setNotNull(true);
		txtPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	
		lblPercentage.setLabelFor(txtPercentage);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		
		panel.addComponent(lblTurnoverGroup, 1, 1);
		panel.addComponent(cmbTurnoverGroup, 1, 2, 2, 1);
		
		panel.addComponent(lblPercentage, 2, 1);
		panel.addComponent(txtPercentage, 2, 2);
		panel.addComponent(new JLabel("%"), 2, 3);

		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
	}
	
	protected void jbInit() {
		initialize();
	}
	
	protected boolean validateObject() {
	    boolean ret = super.validateObject();
	    if (!ret) {
	    	return false;
	    }

		// The accepted range is greater than 0 and at most 100. So 0 is rejected, 100 is accepted
		// and 100.01 is rejected.
		if (txtPercentage.getValue() <= 0 || txtPercentage.getValue() > 100) {
			JOptionPane.showMessageDialog(this, res.getString("Percentage_should_be"));
			return false;
		}
		return true;
	}
}
