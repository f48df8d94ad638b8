package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.forms.customer.CustomerComboBox;
import obvatia.models.garment.DispenserGarmentsAtCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Grid panel listing the garments held at one customer, filtered by dispenser and by the stay each
 * garment is in. The grid is filled only on demand, from the header's load button.
 */
public class DispenserGarmentsAtCustomerTable extends  JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("DispenserGarmentsAtCustomer_Res");


	protected JLabel lblCustomer;
	protected CustomerComboBox cmbCustomer;
	protected ABSRBBtnGroup btnDispensers;
	protected GarmentDispenserComboBox cmbGarmentDispenser;
	protected JABSCheckBox cbCleanInDispenser;
	protected JABSCheckBox cbTakenOutDispenser;
	protected JABSCheckBox cbIssuedToWearer;
	protected JABSCheckBox cbSoilReturned;
	protected JABSButton btnLoad;


	/***************************************************************************
	 * Constructor. Sets which buttons should appear in the panel.
	 **************************************************************************/
	public DispenserGarmentsAtCustomerTable(Frame parent){
		// The super flags set which toolbar buttons appear. Add and delete are not used here, so
		// createDataEntryDialog returns null and deleteRecord does nothing.
		super(true, 96,false,true,false,false);
		this.setInnerFaddingLabelText(res.getString("titleGarments"));
	}


	/***************************************************************************
	 * implementation method - selects the default customer.
	 **************************************************************************/
	public void setFocusFields(){
		cmbCustomer.selectDefaultValue();
	}

	/***************************************************************************
	 * implementation method - returns the header rows for printing.
	 **************************************************************************/
	public ArrayList getHeaderForPrint() {
		ArrayList header=new ArrayList();

		// The customer header row is printed only when a customer is selected; with none selected
		// the list comes back empty.
		Customer cust = (Customer)cmbCustomer.getSelectedItem();	    
		if(cust != null){
			header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), cust.getNumber(), cust.getName()));
		}
		return header;
	}

	/**************************************************************************
	 * implementation method to create the data entry dialog.
	 * This method is not required is there is no Add or Update button.
	 **************************************************************************/
	protected DataEntryFormIC createDataEntryDialog() throws Exception{
		return null;
	}
	/***************************************************************************
	 * implementation method - deletes a record. 
	 **************************************************************************/
	public void deleteRecord(long id) throws Exception {
	}


	/***************************************************************************
	 * implementation method to create the table model for the grid.
	 **************************************************************************/
	protected IABSTableModel initTableModel(){
		return new DispenserGarmentsAtCustomerTableModel();	
	}

	/**************************************************************************
	 * [ABSTRACT] implementation method to create the table column model.
	 **************************************************************************/
	protected TableColumnModel initTableColumnModel() {
		// Ten columns, model indexes 0 to 9 in order. A column added to the table model needs an
		// entry here as well, or it will not be shown.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 70));
		tcm.addColumn(new TableColumn(1, 70));
		tcm.addColumn(new TableColumn(2, 70));
		tcm.addColumn(new TableColumn(3, 70));
		tcm.addColumn(new TableColumn(4, 90));
		tcm.addColumn(new TableColumn(5, 50));
		tcm.addColumn(new TableColumn(6, 70));
		tcm.addColumn(new TableColumn(7, 70));
		tcm.addColumn(new TableColumn(8, 60));
		tcm.addColumn(new TableColumn(9, 70));
		return tcm;
	}
	/**************************************************************************
	 * Creates the header panel for the table panel.
	 **************************************************************************/
	protected void createHeaderPanel() {
		// may be called before the field initialisers have run
		if(res == null) {
			// The superclass constructor can call this method before this class's field
			// initialisers have run, so res may still be null at this point.
			res = ABSResourceBundle.getBundle("DispenserGarmentsAtCustomer_Res");
		}
		headerPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel innerHeaderPanel = new ABSGridBagPanel();

		//customer box
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		cmbCustomer = new CustomerComboBox(); 
		// The customer combo holds only customers for the garment dispenser view.
		cmbCustomer.refreshForGD();
		cmbCustomer.setNotNull(true); 
		cmbCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(cmbCustomer);
		// garment dispensers

		//radio buttons

		this.btnDispensers = (new DispenserRBBtnGroupModel().createABSRBBtnGroup());
		this.cmbGarmentDispenser = GarmentDispenserComboBox.createComboBox();
		cmbGarmentDispenser.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD) ;

		//check boxes
		this.cbCleanInDispenser = new JABSCheckBox();
		cbCleanInDispenser.setText(res.getString("cbCleanInDispenser"));
		this.cbTakenOutDispenser = new JABSCheckBox();
		cbTakenOutDispenser .setText(res.getString("cbTakenOutDispenser"));
		this.cbIssuedToWearer = new JABSCheckBox();
		cbIssuedToWearer.setText(res.getString("cbIssuedToWearer"));
		this.cbSoilReturned = new JABSCheckBox();
		cbSoilReturned.setText(res.getString("cbSoilReturned"));

		// defaults
		btnDispensers.setSelectedValue(0);
		
		cbCleanInDispenser .setSelected(true);
		cbTakenOutDispenser.setSelected(true);
		cbIssuedToWearer.setSelected(true);
		cbSoilReturned.setSelected(true);

		btnLoad = new JABSButton(true);

		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populateNow();
			}
		});
		btnLoad.setText(res.getString("btnLoad"));
		btnLoad.setABSText();
		btnLoad.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);





		// The listener is attached only after the default radio value is set, so that default
		// selection does not fire it.
		MyPropertyChangeListener myPropertyChangeListener= new MyPropertyChangeListener();

		btnDispensers.addPropertyChangeListener(myPropertyChangeListener);

		// A change of customer reloads the dispenser list when a single dispenser is chosen.
		cmbCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Customer cust = (Customer)cmbCustomer.getSelectedItem();
				if (btnDispensers.getSelectedValue()==1 && cust != null){
					cmbGarmentDispenser.refresh(cust.getID());
				}
			}
		});

		// The dispenser combo starts disabled to match the default "all dispensers" option; the
		// listener enables it when option 1 is picked.
		cmbGarmentDispenser.setEnabled(false);

		innerHeaderPanel.addComponent(lblCustomer,1,1);

		innerHeaderPanel.addComponent(cmbCustomer,1,2,3,1);


		innerHeaderPanel.addComponent(btnDispensers.getRBButton(0), 2,2,2,1);
		innerHeaderPanel.addComponent(btnDispensers.getRBButton(1), 3,2,1,1);

		innerHeaderPanel.addComponent(cmbGarmentDispenser,3,3);

		innerHeaderPanel.addComponent(cbCleanInDispenser,2,4);
		innerHeaderPanel.addComponent(cbTakenOutDispenser,3,4);


		innerHeaderPanel.addComponent(cbIssuedToWearer,2,5);
		innerHeaderPanel.addComponent(cbSoilReturned,3,5);

		// button
		innerHeaderPanel.addComponent(this.btnLoad,3,6);

		headerPanel.add(innerHeaderPanel, BorderLayout.WEST);
	}

	/**************************************************************************
	 * Validates the header selections and populates the grid with them.
	 **************************************************************************/
	protected void populateNow() {
		// check we have a customer selected
		Customer customer = (Customer)this.cmbCustomer.getSelectedItem();
		// Each failed check below also clears the grid, so stale rows from an earlier customer or
		// filter are never left on show.
		if (customer == null){
			JOptionPane.showMessageDialog(this, 
					res.getString("msgCustomer"), 
					res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			this.getTableModel().removeAllRows();
			return;
		}
		// check if "one" dispenser is selected has it been selected
		if (btnDispensers.getSelectedValue()==1  && this.cmbGarmentDispenser.getSelectedItem() == null){
			JOptionPane.showMessageDialog(this, 
					res.getString("msgNullGD"), 
					res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			this.getTableModel().removeAllRows();
			return;
		}
		// check if at least one of last stay check boxes checked
		if (this.cbCleanInDispenser.isSelected() == false &&
				this.cbTakenOutDispenser.isSelected() == false &&
				this.cbIssuedToWearer.isSelected() == false &&
				this.cbSoilReturned.isSelected() == false){
			JOptionPane.showMessageDialog(this, 
					res.getString("msgStay"), 
					res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			this.getTableModel().removeAllRows();
			return;
		}
		// Now we have the correct stuff get on with it
		SelectionCriteria sc = new SelectionCriteria();
		// The same condition form, with arguments 1 and 9, is used for every filter sent to the
		// scan manager.
		sc.addCondition("customer_id",  1, customer.getID(), 9);
		// if the "only one" button is selected get the dispenser_id 
		if (btnDispensers.getSelectedValue()==1){
			// This cannot be null here, because the check above has already returned when option 1
			// has no dispenser.
			GarmentDispenser rec = (GarmentDispenser)this.cmbGarmentDispenser.getSelectedItem();
			sc.addCondition("garmentdispenser_id",  1, rec.getID(), 9);
		}
		// add the various stay possibilities...
		ArrayList possibleStays = new ArrayList();
		// Each box maps to a stay code sent to the server: 22 clean in dispenser, 24 taken out, 23
		// issued to wearer, 25 soil returned. The list order does not follow the numbers.
		if (this.cbCleanInDispenser.isSelected())
			possibleStays.add(22);
		if (this.cbTakenOutDispenser.isSelected())
			possibleStays.add(24);
		if (this.cbIssuedToWearer.isSelected())
			possibleStays.add(23);
		if (this.cbSoilReturned.isSelected())
			possibleStays.add(25);
		// add possible stay
		sc.addCondition("possibleStays", 1, possibleStays, 9);
		// now we can populate
		this.populate(sc);
	}

	/***************************************************************************
	 * Refreshes the grid, but only when a customer is selected.
	 **************************************************************************/
	public void actionRefreshGrid() {
		// check we have a customer selected
		if (this.cmbCustomer.getSelectedItem()==null)
			return;
		// ok fine to refresh the grid
		super.actionRefreshGrid();
	}
	/***************************************************************************
	 * implementation method - returns a collection of objects for the
	 * grid according to the parameter conditions.
	 **************************************************************************/
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getUniqueItemsInGarmentDispenser(conditions);
	}



	/***************************************************************************
	 * Radio button model choosing between all dispensers and a single one.
	 **************************************************************************/
	protected class DispenserRBBtnGroupModel extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("DispenserGarmentsAtCustomer_Res");


		/* constructor */
		public DispenserRBBtnGroupModel() {
			// The option values 0 and 1 are the ones tested in populateNow and in the listener, so
			// they must not be renumbered.
			this.optionValues = new int[2];
			this.optionText = new String[2];
			this.optionValues[0] = 0;
			this.optionText[0] = res.getString("rbAllDispensers");
			this.optionValues[1] = 1;
			this.optionText[1] = res.getString("rbOnlyDispenser");
		}
	}

	/***************************************************************************
	 * Enables and fills the dispenser combo when a single dispenser is chosen.
	 **************************************************************************/
	protected class MyPropertyChangeListener implements PropertyChangeListener{
		public void propertyChange(PropertyChangeEvent evt) {
			// now is set but never read.
			Calendar now = Calendar.getInstance();

			Customer cust = (Customer)cmbCustomer.getSelectedItem();                

			// Switching to "all" clears the dispenser choice. Switching to "one" reloads the list
			// for the current customer, but only when a customer is selected; otherwise the combo
			// stays as it was.
			if(evt.getSource() == btnDispensers){
				switch (btnDispensers.getSelectedValue()){
				case 0: {
					cmbGarmentDispenser.setEnabled(false);
					cmbGarmentDispenser.setSelectedItem(null);;                  
					break;
				}
				case 1: {
					cmbGarmentDispenser.setEnabled(true);
					if(cust != null){
						cmbGarmentDispenser.refresh(cust.getID());
					}
					break;
				}
				}
			}
		}
	}
}
