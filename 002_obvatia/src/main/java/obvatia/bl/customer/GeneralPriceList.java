/*
 * A general price list with its settings: code, description, currency, price type, usage, chain,
 * contract price list, one user group and a list of user groups, plus flags for active, default,
 * automatic price update and sales volume price, and who authorised it and when. Three date
 * setters accept any java.util.Date and keep a java.sql copy; the price lines and user groups per
 * list are untyped lists stored and handed back as they are.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.ContractPriceList;

public class GeneralPriceList extends PersistentObject implements IPOChild, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Raw ArrayList like priceLines: elements are cast by whoever reads them, and setter and
	 * getter share the same list object.
	 */
	private ArrayList allUserGroupsPerPriceList;
	private Timestamp authorisedTimestamp;
	private SysUserProfile authorisedUser;
	private boolean autoPriceUpdate;
	private Chain chain;
	private String code;
	private ContractPriceList contractPriceList;
	private Currency currency;
	/**
	 * Starts as a space character; only setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private boolean defaultPriceList;
	private String description;
	private String priceIndexCode;
	/**
	 * Null until setPriceLines is called; held raw, so the element type comes from whoever fills
	 * it.
	 */
	private ArrayList priceLines;
	private int priceType;
	private Date priceUpdateLockDate;
	private boolean salesVolumePrice;
	private int usage;
	/**
	 * The single user group of the list, separate from allUserGroupsPerPriceList; nothing in this
	 * class keeps the two consistent.
	 */
	private UserGroup userGroup;

	public GeneralPriceList() {
	}

	public GeneralPriceList(long id) {
		super(id);
	}

	public GeneralPriceList(long id, boolean flag) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllUserGroupsPerPriceList() {
		return allUserGroupsPerPriceList;
	}

	public void setAllUserGroupsPerPriceList(ArrayList allUserGroupsPerPriceList) {
		this.allUserGroupsPerPriceList = allUserGroupsPerPriceList;
	}

	public Timestamp getAuthorisedTimestamp() {
		return authorisedTimestamp;
	}

	/**
	 * Converts to a Timestamp from the millisecond value, so a caller's Timestamp loses any
	 * nanoseconds below the millisecond and later changes to the argument do not affect this list;
	 * null clears it.
	 */
	public void setAuthorisedTimestamp(java.util.Date authorisedTimestamp) {
		this.authorisedTimestamp = authorisedTimestamp == null ? null : new Timestamp(authorisedTimestamp.getTime());
	}

	public SysUserProfile getAuthorisedUser() {
		return authorisedUser;
	}

	public void setAuthorisedUser(SysUserProfile authorisedUser) {
		this.authorisedUser = authorisedUser;
	}

	public boolean isAutoPriceUpdate() {
		return autoPriceUpdate;
	}

	public void setAutoPriceUpdate(boolean autoPriceUpdate) {
		this.autoPriceUpdate = autoPriceUpdate;
	}

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ContractPriceList getContractPriceList() {
		return contractPriceList;
	}

	public void setContractPriceList(ContractPriceList contractPriceList) {
		this.contractPriceList = contractPriceList;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isDefaultPriceList() {
		return defaultPriceList;
	}

	public void setDefaultPriceList(boolean defaultPriceList) {
		this.defaultPriceList = defaultPriceList;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	public ArrayList getPriceLines() {
		return priceLines;
	}

	public void setPriceLines(ArrayList priceLines) {
		this.priceLines = priceLines;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public Date getPriceUpdateLockDate() {
		return priceUpdateLockDate;
	}

	/**
	 * Stores a new java.sql.Date from the millisecond value, keeping any time of day inside it as
	 * given; null removes the lock date.
	 */
	public void setPriceUpdateLockDate(java.util.Date priceUpdateLockDate) {
		this.priceUpdateLockDate = priceUpdateLockDate == null ? null : new Date(priceUpdateLockDate.getTime());
	}

	public boolean isSalesVolumePrice() {
		return salesVolumePrice;
	}

	public void setSalesVolumePrice(boolean salesVolumePrice) {
		this.salesVolumePrice = salesVolumePrice;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}
}
