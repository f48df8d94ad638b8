/*
 * Reports, for one product, size and fm combination, whether its plpc entry matches the contract,
 * holding the ids, codes and descriptions of each, both date ranges and both change stamps.
 * Attribute-level details go into the attributes list, and the compliant flag plus
 * nonCompliantAttributes carry the summary; the class itself sets neither from the other.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class DTOProductCompliancyStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList created with the instance and never replaced; getAttributes hands out this
	 * list itself, so callers add entries to it directly, and the code does not fix its element
	 * type.
	 */
	private ArrayList attributes = new ArrayList();
	/** a product stays compliant until one of its attributes differs from the contract */
	private boolean compliant = true;
	private Date contractProductEndDate;
	private long contractProductID;
	private Date contractProductStartDate;
	private String fmCode;
	private String fmDescription;
	private long fmID;
	private long id;
	/**
	 * Typed Object, so any kind of value may be stored; callers must cast when reading.
	 */
	private Object nonCompliantAttributes;
	private Date plpcEndDate;
	private Date plpcStartDate;
	/**
	 * plpcSystemUser and plpcTimestamp are kept apart from systemUserID and timestamp, and each is
	 * set by its own setter.
	 */
	private long plpcSystemUser;
	private Timestamp plpcTimestamp;
	private String productCode;
	private String productDescription;
	private long productID;
	private String sizeCode;
	private String sizeDescription;
	private long sizeID;
	private long systemUserID;
	private Timestamp timestamp;

	/**
	 * Leaves compliant true and attributes empty; every other field is 0 or null until set.
	 */
	public DTOProductCompliancyStatus() {
	}

	public ArrayList getAttributes() {
		return attributes;
	}

	public boolean isCompliant() {
		return compliant;
	}

	public void setCompliant(boolean compliant) {
		this.compliant = compliant;
	}

	public Date getContractProductEndDate() {
		return contractProductEndDate;
	}

	/**
	 * Converts any java.util.Date to a new java.sql.Date from its milliseconds, with null staying
	 * null; the same pattern is used for the contract start date and both plpc dates.
	 */
	public void setContractProductEndDate(java.util.Date contractProductEndDate) {
		this.contractProductEndDate = contractProductEndDate == null ? null : new Date(contractProductEndDate.getTime());
	}

	public void setContractProductID(long contractProductID) {
		this.contractProductID = contractProductID;
	}

	public Date getContractProductStartDate() {
		return contractProductStartDate;
	}

	public void setContractProductStartDate(java.util.Date contractProductStartDate) {
		this.contractProductStartDate = contractProductStartDate == null ? null : new Date(contractProductStartDate.getTime());
	}

	public String getFmCode() {
		return fmCode;
	}

	public void setFmCode(String fmCode) {
		this.fmCode = fmCode;
	}

	public String getFmDescription() {
		return fmDescription;
	}

	public void setFmDescription(String fmDescription) {
		this.fmDescription = fmDescription;
	}

	public long getFmID() {
		return fmID;
	}

	public void setFmID(long fmID) {
		this.fmID = fmID;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public Object getNonCompliantAttributes() {
		return nonCompliantAttributes;
	}

	public void setNonCompliantAttributes(Object nonCompliantAttributes) {
		this.nonCompliantAttributes = nonCompliantAttributes;
	}

	public Date getPlpcEndDate() {
		return plpcEndDate;
	}

	public void setPlpcEndDate(java.util.Date plpcEndDate) {
		this.plpcEndDate = plpcEndDate == null ? null : new Date(plpcEndDate.getTime());
	}

	public Date getPlpcStartDate() {
		return plpcStartDate;
	}

	public void setPlpcStartDate(java.util.Date plpcStartDate) {
		this.plpcStartDate = plpcStartDate == null ? null : new Date(plpcStartDate.getTime());
	}

	public long getPlpcSystemUser() {
		return plpcSystemUser;
	}

	public void setPlpcSystemUser(long plpcSystemUser) {
		this.plpcSystemUser = plpcSystemUser;
	}

	public Timestamp getPlpcTimestamp() {
		return plpcTimestamp;
	}

	/**
	 * Builds a new Timestamp from the getTime milliseconds, so a Timestamp argument loses
	 * precision below the millisecond: nanos of 123456789 come back as 123000000.
	 */
	public void setPlpcTimestamp(java.util.Date plpcTimestamp) {
		this.plpcTimestamp = plpcTimestamp == null ? null : new Timestamp(plpcTimestamp.getTime());
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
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

	/**
	 * Stores the reference as given, so the caller and this object share one mutable Timestamp,
	 * nanoseconds included.
	 */
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
