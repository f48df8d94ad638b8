/*
 * Shows a contract's emblem template settings: a compliancy label for attribute group 16, a
 * checkbox allowing templates outside the contract, and a ContractEmbTempTable. mapObjectToScreen
 * takes the contract and the owning JContract from the parent, copies the compliancy delegate,
 * sets the checkbox and fills the table. mapScreenToObject and store work on the parent contract,
 * not on the ContractEmbTemp passed in. actionCloseDialog refreshes the compliancy label.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractEmbTemp;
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

public class JContractComponentsEmblemTemplates extends JAbsPresentationObjectForCompliency<ContractEmbTemp>{

	// get the ResourceBundle
	private transient ABSResourceBundle res;
	
	private ContractEmbTempTable contractEmbTempTable;
	
	private JABSFaddingLabel flEmblemTemplateCompliancy;
	private JABSCompliancyLabel compliancyButton;
	private JABSCheckBox cbAllowEmblemTemplatesNotInContract;

	public JContractComponentsEmblemTemplates() {
		super();
	}

	@Override
	protected void jbInit() {
		
        // The bundle is loaded before initialize() because every label there reads its text from
        // res.
        res = ABSResourceBundle.getBundle("ContractComponents_Res");
		
		// initialize the different components
		initialize();

		JPanel headerPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel headerGridBagPanel = new ABSGridBagPanel();
		int line = 1;
		
		// line counts layout lines: the heading spans the full width, then the compliancy label
		// and checkbox share one left-aligned line.
		headerGridBagPanel.addFilledComponent(flEmblemTemplateCompliancy, line++, 1, 4, 1,GridBagConstraints.HORIZONTAL);
		JPanel panelCompliancyLabels = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelCompliancyLabels.add(this.compliancyButton);
		panelCompliancyLabels.add(this.cbAllowEmblemTemplatesNotInContract);
		
		headerGridBagPanel.addComponent(panelCompliancyLabels, line++, 1);
		headerPanel.add(headerGridBagPanel, BorderLayout.WEST);
		setLayout(new BorderLayout());

		add(headerGridBagPanel, java.awt.BorderLayout.NORTH);
		add(this.contractEmbTempTable, java.awt.BorderLayout.CENTER);
		
	}
	
	private void initialize() {
		
		flEmblemTemplateCompliancy = new JABSFaddingLabel();
		flEmblemTemplateCompliancy.setText(res.getString("flEmblemTemplateCompliancy"));
		
		compliancyButton = new JABSCompliancyLabel(res.getString("lblCompliancy"));
		compliancyButton.setName("compliancyButton");
		compliancyButton.setSize(new Dimension(100, 10));
		
		// This attributes component is reached only through compliancyButton, which shows its
		// compliancy.
		JABSCompliancyContractAttributes srfEmblemTemplatesCompliancyAttributes = new JABSCompliancyContractAttributes(IContractFields.FIELDS.emblemTemplateGroup.getName());
		// attribute group 16: emblem templates
		srfEmblemTemplatesCompliancyAttributes.setContractAttributeGroupNumber(16);
		srfEmblemTemplatesCompliancyAttributes.setLabelText(res.getString("lblCompliancy"));
		compliancyButton.setCompliancyLabelFor(srfEmblemTemplatesCompliancyAttributes);
		
		cbAllowEmblemTemplatesNotInContract = new JABSCheckBox();
		cbAllowEmblemTemplatesNotInContract.setText(res.getString("cbAllowEmblemTemplatesNotInContract"));
	
		
		// The table is given this form as its owner and takes the form's mode at build time.
		contractEmbTempTable = new ContractEmbTempTable(this);
		contractEmbTempTable.setMode(getMode());
		
	}

	@Override
	protected void mapObjectToScreen(ContractEmbTemp po) {
		
		Contract contract = (Contract)this.getParentObject();
		JContract jContract = (JContract) this.getParentPresObj();
		// Without both a parent contract and a JContract owner the screen is left unchanged.
		if(contract == null || jContract == null){
			return;
		}
		
		// The delegate comes from the owning JContract, so compliancy here follows that form.
		this.delegate = jContract.getCompliancyDelegate();
		this.cbAllowEmblemTemplatesNotInContract.setSelected(contract.isAllowNonContractEmbTemp());
	    this.contractEmbTempTable.setContract(contract);
	    this.contractEmbTempTable.populate();
		
	}

	/**
	 * Only the checkbox is mapped, and it goes to the parent contract.
	 */
	@Override
	protected void mapScreenToObject(ContractEmbTemp po) {
		((Contract)this.getParentObject()).setAllowNonContractEmbTemp(
				this.cbAllowEmblemTemplatesNotInContract.isSelected());
	}

	@Override
	public void store() throws Exception {
		this.getCurrentObject();
		// Sends only the parent contract's ID and the checkbox state.
		ProxyAppServer.getInstance().getContractMgr().storeContractComponentsForEmblemTemplates(
				this.getParentObject().getID(), 
				cbAllowEmblemTemplatesNotInContract.isSelected());
	}

	public void actionCloseDialog(){
		// Recomputes the compliancy icon when a dialog closes.
		this.compliancyButton.refreshCompliancy();
	}
}
