/*
 * JAXB binding of a VAT rate kept as a BigDecimal, so a rate such as 0.27 keeps its exact decimal
 * digits.
 */
package obvatia.ws.taxhu.types;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A VAT rate as a fraction (0.27 for 27 %).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VatRateType")
public class VatRateType {

	/**
	 * Holds the fraction, so 27 % is 0.27 and not 27; a null here leaves the element out.
	 */
	protected BigDecimal vatPercentage;

	public BigDecimal getVatPercentage() {
		return vatPercentage;
	}

	public void setVatPercentage(BigDecimal vatPercentage) {
		this.vatPercentage = vatPercentage;
	}
}
