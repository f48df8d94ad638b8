package obvatia.forms.contract;

import obvatia.bl.contract.ContractQM;
import obvatia.models.customer.ContractChildGenericTableModel;

/**
 * Code and description of the quantity management groups (ContractQM) of a contract.
 */
public class QMTableModel extends ContractChildGenericTableModel<ContractQM> {

	private static final long serialVersionUID = 1L;
}
