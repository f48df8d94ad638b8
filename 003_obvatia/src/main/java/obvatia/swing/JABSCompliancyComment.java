package obvatia.swing;

import obvatia.bl.billing.CustomerBillingComment;

import java.sql.Date;
import java.util.Objects;

/**
 * Billing comment of a contract that a compliancy rule watches: its text with the dates of the
 * period it is valid for. The comment complies when a customer's comment has the same text and
 * period.
 */
public class JABSCompliancyComment extends JABSCompliancyTextArea {

	private JABSDateField dfStartDate;
	private JABSDateField dfEndDate;
	/** The type of the billing comment: 1 on the invoice, 2 on the statement. */
	private int type;

	public JABSCompliancyComment(String componentName) {
		super(componentName);
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public JABSDateField getDfStartDate() {
		return dfStartDate;
	}

	public void setDfStartDate(JABSDateField dfStartDate) {
		this.dfStartDate = dfStartDate;
	}

	public JABSDateField getDfEndDate() {
		return dfEndDate;
	}

	public void setDfEndDate(JABSDateField dfEndDate) {
		this.dfEndDate = dfEndDate;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** @return the comment as shown: its text, type and period */
	public CustomerBillingComment getComment() {
		CustomerBillingComment comment = new CustomerBillingComment();
		comment.setType(type);
		comment.setDescription(getText());
		comment.setStartDate(dfStartDate == null ? null : dfStartDate.getSQLDate());
		comment.setEndDate(dfEndDate == null ? null : dfEndDate.getSQLDate());
		return comment;
	}

	/** @return whether the value is a billing comment with the same text and period */
	@Override
	public boolean isCompliant(Object value) {
		if (!(value instanceof CustomerBillingComment)) {
			return false;
		}
		CustomerBillingComment mine = getComment();
		CustomerBillingComment other = (CustomerBillingComment) value;
		return Objects.equals(mine.getDescription(), other.getDescription())
				&& sameDay(mine.getStartDate(), other.getStartDate())
				&& sameDay(mine.getEndDate(), other.getEndDate());
	}

	private static boolean sameDay(Date a, Date b) {
		return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
	}
}
