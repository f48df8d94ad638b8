/*
 * A contract child form for ContractQM records. Each constructor starts with an empty ContractQM,
 * and initGrids supplies the QM product and customer tables.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractQM;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;

public class JContractQM extends JContractChildGeneric<ContractQM, JABSTablePanel, ContractChildComponentTable<?>>
{

	public JContractQM()
	{
		setCurrentObject(new ContractQM());
	}

	public JContractQM(int mode, int accessLevel, DataEntryFormIC dataEntryFormIC)
	{
		super(mode, accessLevel, dataEntryFormIC);
		setCurrentObject(new ContractQM());
	}

	/**
	 * The generic parent uses these two fields as its child grids.
	 */
	protected void initGrids()
	{
		contractProductChildTable = new ContractProductsFromQMTable(this);
		contractCustomerChildTable = new ContractCustomerQMTable(this);
	}

}
