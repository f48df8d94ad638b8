package obvatia.bl.contract;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.util.ITableRowHelper;

public class ContractSRCTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;


	public ContractSRCTableRowHelper() {
	}

	/**
	 * @return the row of the contract search table, in column order: ID, code, description,
	 *         customer number and name, owner, start and end date, account manager, contract type
	 *         code and description, sign date, duration, term of notice, termination date,
	 *         extension period, purchase order, renegotiation date, price increase warning and its
	 *         days, system user, timestamp, category (the search dialog shows it as its text), then the
	 *         hidden currency ID (0 for none, as the delegate reads an empty one)
	 */
	public ArrayList mapObjectToRow(Object value) {
		Contract contract = (Contract) value;
		ArrayList row = new ArrayList(24);
		row.add(Long.valueOf(contract.getID()));
		row.add(contract.getCode());
		row.add(contract.getDescription());
		row.add(contract.getCustomer() == null ? null : Long.valueOf(contract.getCustomer().getNumber()));
		row.add(contract.getCustomer() == null ? null : contract.getCustomer().getName());
		row.add(contract.getOwner());
		row.add(contract.getStartDate());
		row.add(contract.getEndDate());
		row.add(contract.getAccountManager() == null ? null : contract.getAccountManager().getName());
		row.add(contract.getContractType() == null ? null : contract.getContractType().getCode());
		row.add(contract.getContractType() == null ? null : contract.getContractType().getDescription());
		row.add(contract.getSignDate());
		row.add(Integer.valueOf(contract.getDuration()));
		row.add(Integer.valueOf(contract.getTermOfNotice()));
		row.add(contract.getTerminationDate());
		row.add(Integer.valueOf(contract.getAutExtensionPeriod()));
		row.add(contract.getPurchaseOrder());
		row.add(contract.getRenegotiationDate());
		row.add(Boolean.valueOf(contract.isWarnPriceIncrease()));
		row.add(Short.valueOf(contract.getWarnPriceIncreaseDays()));
		row.add(contract.getSystemUserName());
		row.add(contract.getTimestamp());
		row.add(Integer.valueOf(contract.getCategory()));
		row.add(Long.valueOf(contract.getCurrency() == null ? 0 : contract.getCurrency().getID()));
		return row;
	}
}
