/*
 * Holds one general price list as flat values for the price list tables:
 * DTOGeneralPriceListAssembler fills it through the setters and the getters hand the values out.
 * Related objects appear only as a code, name, description or ID, so the DTO holds no references
 * to business objects. A plain general list leaves the contract fields at their defaults of null,
 * false and null.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A general price list as the price list tables show it: its own values, with the codes and
 * descriptions of the objects it refers to.
 */
public class DTOGeneralPriceList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setID is called; the assembler copies the price list's own ID here.
	 */
	private long id;
	private String code;
	private String description;
	/**
	 * Code of the list's currency, or null when the list has no currency.
	 */
	private String currencyCode;
	private boolean autoPriceUpdate;
	private boolean active;
	private String priceIndexCode;
	private long systemUserID;
	private Timestamp timestamp;
	/**
	 * True exactly when the source list has no contract price list; the assembler derives it, so
	 * it never disagrees with the contract fields it fills.
	 */
	private boolean general;
	/**
	 * Name of the chain the list belongs to, or null when it has no chain.
	 */
	private String chainName;
	private Date priceUpdateLockDate;
	/**
	 * These four fields are filled only for a contract's list; for a general list they keep null,
	 * null, false and null.
	 */
	private String contractCode;
	private String contractDescription;
	private boolean agreed;
	private Date startDate;
	private String userGroupDescription;
	/**
	 * Starts at -1, so a DTO that never had its authorised user set still reads as not authorised
	 * rather than as user 0.
	 */
	private long authorisedUserID = -1;
	private boolean defaultPriceList;

	public DTOGeneralPriceList() {
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public boolean isAutoPriceUpdate() {
		return autoPriceUpdate;
	}

	public void setAutoPriceUpdate(boolean autoPriceUpdate) {
		this.autoPriceUpdate = autoPriceUpdate;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/** @return whether the price list is a general one, not one of a contract */
	public boolean isGeneral() {
		return general;
	}

	public void setGeneral(boolean general) {
		this.general = general;
	}

	public String getChainName() {
		return chainName;
	}

	public void setChainName(String chainName) {
		this.chainName = chainName;
	}

	public Date getPriceUpdateLockDate() {
		return priceUpdateLockDate;
	}

	public void setPriceUpdateLockDate(Date priceUpdateLockDate) {
		this.priceUpdateLockDate = priceUpdateLockDate;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public String getContractDescription() {
		return contractDescription;
	}

	public void setContractDescription(String contractDescription) {
		this.contractDescription = contractDescription;
	}

	public boolean isAgreed() {
		return agreed;
	}

	public void setAgreed(boolean agreed) {
		this.agreed = agreed;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/** @return the user group that alone maintains the price list, null when any may */
	public String getUserGroupDescription() {
		return userGroupDescription;
	}

	public void setUserGroupDescription(String userGroupDescription) {
		this.userGroupDescription = userGroupDescription;
	}

	/** @return the system user that authorised the price list, -1 when not authorised */
	public long getAuthorisedUserID() {
		return authorisedUserID;
	}

	/**
	 * Pass -1 to mark the list as not authorised, matching the assembler's value for a list
	 * without an authorised user.
	 */
	public void setAuthorisedUserID(long authorisedUserID) {
		this.authorisedUserID = authorisedUserID;
	}

	public boolean isDefaultPriceList() {
		return defaultPriceList;
	}

	public void setDefaultPriceList(boolean defaultPriceList) {
		this.defaultPriceList = defaultPriceList;
	}
}
