/*
 * Describes a product conversion as a PersistentObjectDesc. It adds a code, a type, a start date,
 * the product ID and an emblem template held by ID, code and description, with a getter and setter
 * for each.
 */
package obvatia.dto.product;

import obvatia.bl.PersistentObjectDesc;
import java.util.Date;

public class DTOProductConversion extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String emblemTemplateCode;
	private String emblemTemplateDescription;
	private long emblemTemplateID;
	private long productID;
	private Date startDate;
	private int type;

	/**
	 * Only the ID is set here, so productID and emblemTemplateID stay 0 and the code, start date
	 * and emblem strings stay null until their setters run.
	 */
	public DTOProductConversion(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}

	public void setEmblemTemplateCode(String emblemTemplateCode) {
		this.emblemTemplateCode = emblemTemplateCode;
	}

	public String getEmblemTemplateDescription() {
		return emblemTemplateDescription;
	}

	public void setEmblemTemplateDescription(String emblemTemplateDescription) {
		this.emblemTemplateDescription = emblemTemplateDescription;
	}

	public long getEmblemTemplateID() {
		return emblemTemplateID;
	}

	public void setEmblemTemplateID(long emblemTemplateID) {
		this.emblemTemplateID = emblemTemplateID;
	}



	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Stores the given Date reference, not a copy, so later changes to that Date show here.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
