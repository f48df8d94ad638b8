/*
 * Edits one customer's tax definition for one invoice line type. The definition holds an optional
 * specific tax group and, when the USETURNOVERGROUP setting is on, a table of turnover groups with
 * percentages. mapObjectToScreen takes the customer from the parent object and fills the read-only
 * fields, the checkbox and the tax group combo. It then populates the turnover table.
 * mapScreenToObject rebuilds the tax part from the combo, and store sends the whole definition to
 * the billing manager. validateObject checks that each non-deleted turnover row's tax group agrees
 * with the chosen group, or with the line type's own group when none is chosen. It also checks
 * that the percentages total exactly 100 or nothing at all.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerInvLineTypeTaxTurnoverDef;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInvLineTypeTaxDef;
import obvatia.bl.customer.CustomerInvLineTypeTogDef;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public class JCustomerInvLineTypeTax  extends JABSPresentationObject {

	ABSResourceBundle res;
	
    JLabel lblCustomer;
    JABSRedisplayField txtCustomer;
    JLabel lblInvLineType;
    JABSRedisplayField txtInvLineType;
	
   	JABSCheckBox cbSpecificTaxGroup;
	TaxGroupComboBox cmbTaxGroup;
   	JLabel lblTotal;
	JABSRedisplayField txtTotal;
 
	CustomerInvLineTypeTurnoverTable tgTable;
	/**
	 * Read once in initialize before initializeTaxPanel. It decides whether the total field and
	 * turnover table are laid out, populated and validated. The table object itself is always
	 * created.
	 */
	boolean useTurnoverGroup;
 
	Customer customer;
 
	/**
	 * Used to show the turnover total with exactly two decimals.
	 */
	NumberFormat format = NumberFormat.getInstance();
	
	JPanel taxPanel;
 
	InvoiceLineType invLineType;
 
	/**
	 * Starts with an empty definition, so a current object exists before anything is loaded.
	 */
	public JCustomerInvLineTypeTax() {
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		setCurrentObject(new CustomerInvLineTypeTaxTurnoverDef());
	}
	
	protected void mapObjectToScreen(PersistentObject po) {
		CustomerInvLineTypeTaxTurnoverDef obj= (CustomerInvLineTypeTaxTurnoverDef) po;
		if (obj.getCustomer() == null) {
			return;
		}
		
		invLineType = obj.getInvLineType();
		
		// The customer comes from the parent object, not from the definition. The combo is
		// refreshed for that customer before the stored group is selected below.
		customer = (Customer) getParentObject();
		if (customer == null) {
			return;
		}
		
		cmbTaxGroup.refreshForCustomer(customer.getID());
		
		txtCustomer.setText(customer.getNumber()+"", customer.getName());
		// The line type may have no description in the current language, in which case the
		// description part is left blank.
		txtInvLineType.setText(obj.getInvLineType().getType()+"", obj.getInvLineType().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : obj.getInvLineType().getDescription(ABSSettings.getCurrentLanguage()).getDescription());  
	
		 // The checkbox is ticked exactly when the definition carries a specific tax record.
		 if (obj.getTax() != null) {
			cbSpecificTaxGroup.setSelected(true);
			cmbTaxGroup.setSelectedItem(obj.getTax().getTaxGroup());  
		} else {
			cbSpecificTaxGroup.setSelected(false);
			cmbTaxGroup.setSelectedItem(null);	  		
		}
		// setSelected does not fire ActionEvents, so the checkbox listener is not run by the lines
		// above. This call is made directly to apply the matching enabled, cleared and required
		// state to the combo.
		actionSpecificTaxGroup(cbSpecificTaxGroup, cmbTaxGroup);
    	if (useTurnoverGroup) {
    		tgTable.populate(obj);
    	}
	}

	protected void mapScreenToObject(PersistentObject po) {
		CustomerInvLineTypeTaxTurnoverDef obj = (CustomerInvLineTypeTaxTurnoverDef) po;
		// The tax record is cleared first, so an empty combo removes any earlier one. A filled
		// combo gets a fresh record built from the customer and line type cached by
		// mapObjectToScreen.
		obj.setTax(null);
		
		if (cmbTaxGroup.getSelectedItem() != null) {
			CustomerInvLineTypeTaxDef c = new CustomerInvLineTypeTaxDef();
			c.setCustomer(customer);
			c.setInvoiceLineType(invLineType);
			c.setTaxGroup((TaxGroup) cmbTaxGroup.getSelectedItem());
			obj.setTax(c);
		}
	}
	
	public PersistentObject load(long oID) throws Exception {
		// The lookup uses the parent customer's ID together with oID, and only the first result is
		// returned.
		ArrayList data = ProxyAppServer.getInstance().getBillingMgr().getCustomerInvLineTypeTaxTurnoverDef(getParentObject().getID(), oID);
		return (PersistentObject) data.get(0);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().storeCustomerInvLineTypeTaxTurnoverDef(getCurrentObject());
	}
	
	public void create()
	{
		//not applicable
	}
	
	public void remove()
	{
		//not applicable
	}
	
	/**
	 * Builds the checkbox, combo, total field and turnover table. It must run after
	 * useTurnoverGroup is read, because that flag decides which of these are added to taxPanel.
	 */
	protected void initializeTaxPanel() {
		
		cbSpecificTaxGroup = new JABSCheckBox();
		cbSpecificTaxGroup.setText(res.getString("cbSpecificTaxGroup_Text"));
		cbSpecificTaxGroup.addActionListener(new ActionListener() {            
        	public void actionPerformed(ActionEvent e) {
				actionSpecificTaxGroup(cbSpecificTaxGroup, cmbTaxGroup);
			}
		});
		
		cmbTaxGroup = TaxGroupComboBox.createEmptyComboBox();
		cmbTaxGroup.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbTaxGroup.getAccessibleContext().setAccessibleName(cbSpecificTaxGroup.getText());

		lblTotal = new JLabel();
		lblTotal.setText(res.getString("lblTotal_Text1"));
		
  		txtTotal = new JABSRedisplayField();
 		txtTotal.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		
		// Every change to the table model recomputes the total, which also recolours txtTotal, and
		// passes the total to refreshToolBar.
		tgTable = new CustomerInvLineTypeTurnoverTable(this){
			public void tableChanged(TableModelEvent e) {
				super.tableChanged(e);
				double total =  JCustomerInvLineTypeTax.this.calculateTotal();
		    	refreshToolBar(total);
			}
		};
		tgTable.setPreferredSize(new Dimension(300,200));
		
    	JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	panel1.add(cbSpecificTaxGroup);
    	panel1.add(cmbTaxGroup);
    	if (useTurnoverGroup) {
    		panel1.add(lblTotal);
    		panel1.add(txtTotal);
    		panel1.add(new JLabel("%"));
    	}

	taxPanel = new JPanel(new BorderLayout());
	taxPanel.add(panel1, BorderLayout.NORTH);
    	if (useTurnoverGroup) {
    		taxPanel.add(tgTable, BorderLayout.CENTER);
    	}
}
	
	protected void initialize() 
	{
		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
		
		//left panel
		lblCustomer=new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer= new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblInvLineType=new JLabel();
		lblInvLineType.setText(res.getString("lblInvLineType_Text"));
		txtInvLineType= new JABSRedisplayField();
		txtInvLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		ABSGridBagPanel northPanel = new ABSGridBagPanel();
		
		northPanel.addComponent(lblCustomer, 1, 1);
		northPanel.addComponent(txtCustomer, 1, 2);
		
		northPanel.addComponent(lblInvLineType, 2, 1);
		northPanel.addComponent(txtInvLineType, 2, 2);
		
		JPanel northPanel2 = new JPanel(new BorderLayout());
		northPanel2.add(northPanel, BorderLayout.WEST);
		
		JPanel panel=new JPanel();
		panel .setLayout(new BorderLayout());
		panel.add(northPanel2, BorderLayout.NORTH);
		
		try {
			// If the setting cannot be read, the exception is handled and useTurnoverGroup stays
			// false, so the form is built without the turnover part.
			useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		initializeTaxPanel();
		
		panel.add(taxPanel, BorderLayout.CENTER);

		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
	}
	
	protected void jbInit() {
		initialize();
	}
	
	/**
	 * The combo is editable only when the checkbox is ticked and the access level is 0. Unticking
	 * clears the selection, and the combo is required exactly while the checkbox is ticked.
	 */
	protected void actionSpecificTaxGroup(JABSCheckBox cbControl, JABSComboBox cmbControl) {
		cmbControl.setEnabled(cbControl.isSelected() && getAccessLevel() == 0);
   		if (!cbControl.isSelected()) {
  			cmbControl.setSelectedItem(null);	  		
   		}
   		cmbControl.setNotNull(cbControl.isSelected());
	}
	
  	/**
  	 * Returns true when no group is given or there are no rows. Rows flagged 'D' are skipped. Any
  	 * other row fails when its turnover group has a tax group whose code differs from tg's code.
  	 * Example: chosen code A, with rows whose groups have codes A and none, passes; one row with
  	 * code B fails.
  	 */
  	protected boolean checkTaxGroup(TaxGroup tg, ArrayList turnovers) {
	    
		if (tg == null) {
			return true;
		}
		
	    if ((turnovers == null) || (turnovers.size() == 0)) {
			return true;
	    }
	
		Iterator it = turnovers.iterator();
		while (it.hasNext()) {
			CustomerInvLineTypeTogDef cptd = (CustomerInvLineTypeTogDef) it.next();
							
			if (cptd.getDbFlag() == 'D') {
				continue;
			}
					
			if ((cptd.getTurnoverGroup().getTaxGroup() == null) || (cptd.getTurnoverGroup().getTaxGroup().getCode().equals(tg.getCode()))) {
				continue;
			}
					
			return false;
		}
		return true;
	}
  	
	/**
	 * Does the same check as checkTaxGroup but compares tax groups by ID instead of code.
	 * validateObject uses it against the invoice line type's own tax group.
	 */
	protected boolean checkTaxGroupInvLineType(TaxGroup tg, ArrayList turnovers) {
	    
			if (tg == null) {
				return true;
			}
			
		    if ((turnovers == null) || (turnovers.size() == 0)) {
				return true;
		    }
		
			Iterator it = turnovers.iterator();
			while (it.hasNext()) {
				CustomerInvLineTypeTogDef cptd = (CustomerInvLineTypeTogDef) it.next();
								
				if (cptd.getDbFlag() == 'D') {
					continue;
				}
						
				if ((cptd.getTurnoverGroup().getTaxGroup() == null) || (cptd.getTurnoverGroup().getTaxGroup().getID()==(tg.getID()))) {
					continue;
				}
						
				return false;
			}
		return true;
	}	

	protected boolean validateObject() {
	    boolean ret = super.validateObject();
	    if (!ret) {
	    	return false;
	    }
	    
	    if (useTurnoverGroup) {
			// With a specific group chosen, the rows are checked against it. Otherwise they are
			// checked against the line type's own group, by ID.
			if (cbSpecificTaxGroup.isSelected()) {	
				if (!checkTaxGroup((TaxGroup) cmbTaxGroup.getSelectedItem(), tgTable.getTableModel().getDataArray())) {
					JOptionPane.showMessageDialog(this, res.getString("Not_all_turnover"));
					return false;
				}
			} else {
				if (!checkTaxGroupInvLineType(invLineType.getTaxGroup(), tgTable.getTableModel().getDataArray())) {
					JOptionPane.showMessageDialog(this, res.getString("Not_all_turnover4"));
					return false;
				}
			}
		    double total = calculateTotal();
		    // A total of 0, meaning no rows or all rows deleted, passes. Any other total must be
		    // exactly 100: rows of 60 and 40 pass, while a single row of 60 fails.
		    if ((total != 100.0) && (total > 0)) {
				JOptionPane.showMessageDialog(this, res.getString("Total_percentage_of"));
				return false;
		    }
	    }
	
		return true;
	}
  	

	/**
	 * Sums the percentages of rows not flagged 'D' and rounds the sum to two decimals. As a side
	 * effect it writes the sum into txtTotal, shown green only when it is exactly 100 and red
	 * otherwise, including 0.
	 */
	public double calculateTotal() {		
		double total = 0;		
		ArrayList data= null;
	
		data = tgTable.getTableModel().getDataArray();

		if(data != null) {
	    	Iterator it = data.iterator();
	    	while (it.hasNext()) {
				CustomerInvLineTypeTogDef cptd = (CustomerInvLineTypeTogDef) it.next();
				if (cptd.getDbFlag() == 'D') continue;
				total += cptd.getPercentage();
	    	}			
		}
		
		// Rounding absorbs double error. For example, 33.33 + 33.33 + 33.34 may sum to just under
		// 100, but times 100 it rounds to 10000, giving exactly 100.0, so the checks against 100.0
		// hold.
		total = Math.round(total * 100) / 100.0;
		txtTotal.setText(format.format(total));
	    
	    if (total != 100.0) {
	    	txtTotal.setBackground(ABSStyleProperties.NEW_RED_COLOR);
	    	txtTotal.setForeground(Color.white);
	    	txtTotal.setDisabledTextColor(Color.white);
	    } else {
	    	txtTotal.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
	    	txtTotal.setForeground(Color.black);
	    	txtTotal.setDisabledTextColor(Color.black);
	    }
	    
	    return total;
	}

}
