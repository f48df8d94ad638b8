/*
 * JAXB bean for the amounts of one VAT rate on an invoice; SummaryNormalType holds one of these
 * per rate in its summaryByVatRate list. Every amount is a nullable BigDecimal, and nothing here
 * checks that net plus VAT equals gross.
 */
package obvatia.ws.taxhu.types;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The amounts of an invoice at one VAT rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SummaryByVatRateType")
public class SummaryByVatRateType {

	protected VatRateType vatRate;
	/**
	 * BigDecimal keeps its scale, so 27.00 and 27 are unequal under equals, while compareTo
	 * returns 0 for them; compare amounts with compareTo.
	 */
	protected BigDecimal vatRateNetAmount;
	protected BigDecimal vatRateVatAmount;
	/**
	 * A second VAT amount beside vatRateVatAmount; with field access it is written under the
	 * element name vatRateVatAmountHUF.
	 */
	protected BigDecimal vatRateVatAmountHUF;
	protected BigDecimal vatRateGrossAmount;

	public VatRateType getVatRate() {
		return vatRate;
	}

	public void setVatRate(VatRateType vatRate) {
		this.vatRate = vatRate;
	}

	public BigDecimal getVatRateNetAmount() {
		return vatRateNetAmount;
	}

	public void setVatRateNetAmount(BigDecimal vatRateNetAmount) {
		this.vatRateNetAmount = vatRateNetAmount;
	}

	public BigDecimal getVatRateVatAmount() {
		return vatRateVatAmount;
	}

	public void setVatRateVatAmount(BigDecimal vatRateVatAmount) {
		this.vatRateVatAmount = vatRateVatAmount;
	}

	public BigDecimal getVatRateVatAmountHUF() {
		return vatRateVatAmountHUF;
	}

	public void setVatRateVatAmountHUF(BigDecimal vatRateVatAmountHUF) {
		this.vatRateVatAmountHUF = vatRateVatAmountHUF;
	}

	public BigDecimal getVatRateGrossAmount() {
		return vatRateGrossAmount;
	}

	public void setVatRateGrossAmount(BigDecimal vatRateGrossAmount) {
		this.vatRateGrossAmount = vatRateGrossAmount;
	}
}
