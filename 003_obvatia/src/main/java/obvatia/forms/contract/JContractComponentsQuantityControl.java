/*
 * Edits the quantity-control settings of a contract through two check boxes, one for wearer
 * quantity control and one for CPL quantity control, above a table of the contract's customers.
 * jbInit loads the resource bundle, builds the widgets in initialize and then lays them out.
 * mapObjectToScreen needs the parent Contract to fill the table and the check boxes, and
 * mapScreenToObject copies the check box states back. create and store send the current settings
 * object together with the table model's data array to the contract manager on the application
 * server in a single call.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentQtyCtrl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;

public class JContractComponentsQuantityControl extends JAbsPresentationObjectForCompliency<ContractComponentQtyCtrl>{

	private transient ABSResourceBundle res;
	private ContractCustomersForQuantityControlTable contractCustomersForQuantityControlTable;
	//garment qty control
	private JABSLabel lblGarmentControl;
	private JABSCheckBox cbWearerControl;
	
	//non garment qty control
	private JABSLabel lblNonGarmentControl;
	private JABSCheckBox cbCPLControl;

	private JABSFaddingLabel flQuantityControl;
	
	public JContractComponentsQuantityControl() {
		super();
		// Starting with an empty settings object gives the mapping, create and store methods a
		// current object before anything is loaded.
		setCurrentObject(new ContractComponentQtyCtrl());
	}

	public JContractComponentsQuantityControl(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new ContractComponentQtyCtrl());
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JAbsPresentationObjectForCompliency#jbInit()
	 */
	@Override
	protected void jbInit() {
		// The bundle must be loaded before initialize runs, because initialize reads every text
		// from it.
		res = ABSResourceBundle.getBundle("ContractComponents_Res");

		initialize();

		JPanel headerPanel = new JPanel(new BorderLayout());
		
		ABSGridBagPanel headerGridBagPanel = new ABSGridBagPanel();    	
		// Row counter: the title takes row 1 and spans 4 columns, and the check box panel takes
		// row 2.
		int line = 1;
		headerGridBagPanel.addFilledComponent(flQuantityControl, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);

		// BorderLayout stacks the wearer check box above the CPL check box in one grid cell.
		JPanel panelQualityControl = new JPanel(new BorderLayout());
		panelQualityControl.add(cbWearerControl,BorderLayout.NORTH);
		panelQualityControl.add(cbCPLControl,BorderLayout.SOUTH);
		headerGridBagPanel.addComponent(panelQualityControl, line++, 1);
		headerPanel.add(headerGridBagPanel, BorderLayout.EAST);
			
		setLayout(new BorderLayout());
		// The header grid sits at the top and the customers table fills the remaining centre
		// space.
		add(headerGridBagPanel,BorderLayout.NORTH);
		add(contractCustomersForQuantityControlTable, BorderLayout.CENTER);
	}
	
	private void initialize() {
		// HEADER

		//Quantity Control title
		flQuantityControl = new JABSFaddingLabel();
		flQuantityControl.setText(res.getString("flQuantityControl"));
		
		//Contract Customers table
		contractCustomersForQuantityControlTable = new ContractCustomersForQuantityControlTable(this);

		//garment qty control
		lblGarmentControl = new JABSLabel();
        lblGarmentControl.setName("lblGarmentControl");
		cbWearerControl = new JABSCheckBox();
		cbWearerControl.setText(res.getString("cbWearerControl"));
		
		//non garment qty control
		lblNonGarmentControl = new JABSLabel();
        lblNonGarmentControl.setName("lblNonGarmentControl");
        cbCPLControl = new JABSCheckBox();
        cbCPLControl.setText(res.getString("cbCPLControl"));
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JAbsPresentationObjectForCompliency#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapObjectToScreen(ContractComponentQtyCtrl contractComponentQtyCtrl) {
		// The contract comes from the parent presentation object, not from the mapped settings
		// object.
		final Contract contract = (Contract)getParentObject();

		// When the parent contract or the settings object is null, nothing is updated, so the
		// table rows and check box states from the previous mapping stay on screen.
		if (contract != null && contractComponentQtyCtrl != null) {
            // The contract is set before populate so that populate loads the customers of this
            // contract.
            contractCustomersForQuantityControlTable.setContract(contract);
            contractCustomersForQuantityControlTable.populate();
            
            cbWearerControl.setSelected(contractComponentQtyCtrl.isWearerQtyControl());
            cbCPLControl.setSelected(contractComponentQtyCtrl.isCplQtyControl());
		}
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JAbsPresentationObjectForCompliency#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapScreenToObject(ContractComponentQtyCtrl contractComponentQtyCtrl) {
		final Contract contract = (Contract)getParentObject();     

		// The same null guard as on the way in applies, so with no parent contract the check box
		// states are not copied back.
		if (contract != null && contractComponentQtyCtrl != null) {
			contractComponentQtyCtrl.setWearerQtyControl(cbWearerControl.isSelected());            
            contractComponentQtyCtrl.setCplQtyControl(cbCPLControl.isSelected());
		}

	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	@Override
	public void create() throws Exception {
		// The table rows go to the server together with the flags, so customer edits in the table
		// are created in the same call as the settings.
		ProxyAppServer.getInstance().getContractMgr().createContractComponentsForQuantityControl(
		          getCurrentObject(), ((ContractCustomersForQuantityControlTable) contractCustomersForQuantityControlTable).getTableModel().getDataArray());
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	@Override
	public void store() throws Exception {
		// This mirrors create but calls the store operation, again passing the current table rows.
		ProxyAppServer.getInstance().getContractMgr().storeContractComponentsForQuantityControl(
		          getCurrentObject(), ((ContractCustomersForQuantityControlTable) contractCustomersForQuantityControlTable).getTableModel().getDataArray());
	}
	
}
