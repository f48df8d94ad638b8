/*
 * Wraps a list of card payment records in one root element. Each CreditCardInfo entry names a
 * business unit, customer and invoice by number, gives the amount and time paid, and may carry an
 * AlreadyPaid block with a receivables transaction date and a remittance identification. The list
 * is filled through its lazily created getter, and entries are marshalled in list order.
 */
package obvatia.webservice.generated.xmlbindings.creditcardportalrequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Card payments made in the customer portal, one per invoice.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreditCardPortalRequest", propOrder = {"creditCardInfo"})
@XmlRootElement(name = "CreditCardPortalRequest")
public class CreditCardPortalRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected List<CreditCardPortalRequest.CreditCardInfo> creditCardInfo;

	// Creates the list on first use and returns it live; there is no setter, so callers add
	// entries to the returned list.
	public List<CreditCardPortalRequest.CreditCardInfo> getCreditCardInfo() {
		if (creditCardInfo == null) {
			creditCardInfo = new ArrayList<CreditCardPortalRequest.CreditCardInfo>();
		}
		return this.creditCardInfo;
	}

	// The three numbers and the amount are primitives, so each defaults to 0 or 0.0 and is always
	// written, even if never set.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"businessUnitID", "customerNumber", "invoiceNumber", "paidAmount", "paymentDateTime", "alreadyPaid"})
	public static class CreditCardInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		protected long businessUnitID;
		protected long customerNumber;
		protected long invoiceNumber;
		protected double paidAmount;
		// The payment time has no presence check; a null value is simply left out of the XML.
		protected XMLGregorianCalendar paymentDateTime;
		protected CreditCardPortalRequest.CreditCardInfo.AlreadyPaid alreadyPaid;

		public long getBusinessUnitID() {
			return businessUnitID;
		}

		public void setBusinessUnitID(long value) {
			this.businessUnitID = value;
		}

		public long getCustomerNumber() {
			return customerNumber;
		}

		public void setCustomerNumber(long value) {
			this.customerNumber = value;
		}

		public long getInvoiceNumber() {
			return invoiceNumber;
		}

		public void setInvoiceNumber(long value) {
			this.invoiceNumber = value;
		}

		public double getPaidAmount() {
			return paidAmount;
		}

		public void setPaidAmount(double value) {
			this.paidAmount = value;
		}

		public XMLGregorianCalendar getPaymentDateTime() {
			return paymentDateTime;
		}

		public void setPaymentDateTime(XMLGregorianCalendar value) {
			this.paymentDateTime = value;
		}

		public CreditCardPortalRequest.CreditCardInfo.AlreadyPaid getAlreadyPaid() {
			return alreadyPaid;
		}

		public void setAlreadyPaid(CreditCardPortalRequest.CreditCardInfo.AlreadyPaid value) {
			this.alreadyPaid = value;
		}

		// The only presence check in CreditCardInfo; null means the whole AlreadyPaid block is
		// omitted.
		public boolean isSetAlreadyPaid() {
			return (this.alreadyPaid != null);
		}

		// Optional block inside one payment entry; both of its fields are references and are left
		// out of the XML while null.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"arTransactionDate", "remitIdentification"})
		public static class AlreadyPaid implements Serializable {

			private static final long serialVersionUID = 1L;

			protected XMLGregorianCalendar arTransactionDate;
			protected String remitIdentification;

			public XMLGregorianCalendar getArTransactionDate() {
				return arTransactionDate;
			}

			public void setArTransactionDate(XMLGregorianCalendar value) {
				this.arTransactionDate = value;
			}

			public String getRemitIdentification() {
				return remitIdentification;
			}

			public void setRemitIdentification(String value) {
				this.remitIdentification = value;
			}

		}

	}

}
