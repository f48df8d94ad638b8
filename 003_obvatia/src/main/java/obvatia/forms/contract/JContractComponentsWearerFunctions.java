/*
 * Panel for the wearer-function part of a contract: a compliancy label, a check box allowing
 * wearer functions that are not in the contract, and a table of the contract's wearer functions.
 * The check box value belongs to the parent Contract, not to the ContractWearerFunction object the
 * panel is typed on. mapObjectToScreen takes the compliancy delegate from the parent JContract and
 * fills the check box and table, and mapScreenToObject writes the flag back to the contract. store
 * sends the contract ID and the check box state straight to the contract manager.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.bl.contract.IContractFields;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;

public class JContractComponentsWearerFunctions extends JAbsPresentationObjectForCompliency<ContractWearerFunction> {
	private transient ABSResourceBundle res;

	private ContractWearerFunctionTable contractWearerFunctionTable;

	private JABSFaddingLabel flWearerFunctionCompliancy;
	private JABSCompliancyLabel compliancyButton;

	
	private JABSCheckBox cbAllowWearerFunctionsNotInContract; 
	@Override
	protected void jbInit() {
		// The bundle has to exist before initialize, which reads all labels from it.
		res = ABSResourceBundle.getBundle("ContractComponents_Res");

		initialize();

		JPanel headerPanel = new JPanel(new BorderLayout());
		
		ABSGridBagPanel headerGridBagPanel = new ABSGridBagPanel();    	
		int line = 1;
		headerGridBagPanel.addFilledComponent(flWearerFunctionCompliancy, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
		// A left-aligned FlowLayout keeps the compliancy label and the check box side by side on
		// the second header row.
		JPanel panelCompliancyLabels = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelCompliancyLabels.add(compliancyButton);
		panelCompliancyLabels.add(cbAllowWearerFunctionsNotInContract);
		headerGridBagPanel.addComponent(panelCompliancyLabels, line++, 1);
		headerPanel.add(headerGridBagPanel, BorderLayout.WEST);
		
		setLayout(new BorderLayout());
		add(headerGridBagPanel,BorderLayout.NORTH);
		add(contractWearerFunctionTable, BorderLayout.CENTER);

	}
	
	private void initialize() {

		flWearerFunctionCompliancy =new JABSFaddingLabel();
		flWearerFunctionCompliancy.setText(res.getString("flWearerFunctionCompliancy"));
		
		compliancyButton = new JABSCompliancyLabel(res.getString("lblCompliancy"));
		compliancyButton.setName("compliancyButton");
		compliancyButton.setSize(new Dimension(100, 10));

		// Compliancy Delegate is set in mapObjectToScreen !
		final JABSCompliancyContractAttributes srfWearerFunctionsCompliancyAttributes = new JABSCompliancyContractAttributes(
				IContractFields.FIELDS.wearerFunctionGroup.getName());
		srfWearerFunctionsCompliancyAttributes.setContractAttributeGroupNumber(17);
		srfWearerFunctionsCompliancyAttributes.setLabelText(res.getString("lblCompliancy"));
		// The label is tied to an attributes object built for the wearer-function group field. The
		// delegate is not available yet and is assigned later, in mapObjectToScreen.
		compliancyButton.setCompliancyLabelFor(srfWearerFunctionsCompliancyAttributes);
		
		cbAllowWearerFunctionsNotInContract = new JABSCheckBox();
		cbAllowWearerFunctionsNotInContract.setText(res.getString("cbAllowWearerFunctionsNotInContract"));
		
		contractWearerFunctionTable = new ContractWearerFunctionTable(this);
		// The table copies this panel's mode once, at build time.
		contractWearerFunctionTable.setMode(getMode());
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapObjectToScreen(ContractWearerFunction po) {
		final Contract contract = (Contract) getParentObject();
		// The cast requires the parent presentation object to be a JContract.
		final JContract jContract = (JContract)getParentPresObj();
		
		if(contract != null && jContract != null ){
		   // The inherited delegate field is filled here, once both parents are present.
		   delegate = jContract.getCompliancyDelegate();

		   cbAllowWearerFunctionsNotInContract.setSelected(contract.isAllowNonContractWearerFunc());
		   
           // The contract is set before populate so the table loads this contract's wearer
           // functions.
           contractWearerFunctionTable.setContract(contract);
           contractWearerFunctionTable.populate();
           
		}
		
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapScreenToObject(ContractWearerFunction po) {
		((Contract)getParentObject()).setAllowNonContractWearerFunc(cbAllowWearerFunctionsNotInContract.isSelected());
		
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	@Override
	public void store() throws Exception {
        getCurrentObject();
		// The server receives the check box state as it is on screen, keyed by the parent
		// contract's ID.
		ProxyAppServer.getInstance().getContractMgr().storeContractComponentsForWearerFunctions(	          
		          getParentObject().getID(), cbAllowWearerFunctionsNotInContract.isSelected());
		
	}
}
