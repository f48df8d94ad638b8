/*
 * Pairs one named attribute and its description with two string values, one for the contract and
 * one for plpc; all four are null until set.
 */
package obvatia.dto.contract;

import java.io.Serializable;

public class DTOProductAttributeCompliancyStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attribute;
	private String attributeDescription;
	/**
	 * Both values are kept as text, so numbers or flags must be formatted before being stored.
	 */
	private String contractValue;
	private String plpcValue;

	public DTOProductAttributeCompliancyStatus() {
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getAttributeDescription() {
		return attributeDescription;
	}

	public void setAttributeDescription(String attributeDescription) {
		this.attributeDescription = attributeDescription;
	}

	public String getContractValue() {
		return contractValue;
	}

	public void setContractValue(String contractValue) {
		this.contractValue = contractValue;
	}

	public String getPlpcValue() {
		return plpcValue;
	}

	public void setPlpcValue(String plpcValue) {
		this.plpcValue = plpcValue;
	}
}
