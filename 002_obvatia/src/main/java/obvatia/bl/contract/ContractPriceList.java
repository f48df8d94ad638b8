/*
 * Assigns a GeneralPriceList to a Contract and a ContractCustomer, with a price type, a priority,
 * an agreed flag and a validity window from startDate to endDate. Both date setters copy into new
 * java.sql.Date objects and store null as given.
 */
package obvatia.bl.contract;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;

public class ContractPriceList extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean agreed;
	private Contract contract;
	private ContractCustomer contractCustomer;
	private char dbFlag = ' ';
	private Date endDate;
	private GeneralPriceList generalPriceList;
	/**
	 * priceType and priority are shorts, so int values need a cast; nothing in this class orders
	 * lists by priority or checks either range.
	 */
	private short priceType;
	private short priority;
	private Date startDate;

	public ContractPriceList() {
	}

	public ContractPriceList(long id) {
		super(id);
	}

	/**
	 * Sets the id and the agreed flag together; every other field, including dbFlag's space
	 * default, stays as declared.
	 */
	public ContractPriceList(long id, boolean agreed) {
		super(id);
		this.agreed = agreed;
	}

	public boolean isAgreed() {
		return agreed;
	}

	public void setAgreed(boolean agreed) {
		this.agreed = agreed;
	}

	public Contract getContract() {
		return contract;
	}

	/**
	 * contract and contractCustomer are independent references; setting one does not check that
	 * the customer link belongs to that contract.
	 */
	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public ContractCustomer getContractCustomer() {
		return contractCustomer;
	}

	public void setContractCustomer(ContractCustomer contractCustomer) {
		this.contractCustomer = contractCustomer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public short getPriceType() {
		return priceType;
	}

	public void setPriceType(short priceType) {
		this.priceType = priceType;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}
}
