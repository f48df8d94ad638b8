package obvatia.forms.scan;

/**
 * Issue of a work order received from a purchase order: the work order issue that also knows how
 * the items of the purchase order are received.
 */
public class JIssueWorkOrder extends JWOIssueGarments {

	private static final long serialVersionUID = 1L;

	protected int receiveByOption = -1;

	public JIssueWorkOrder() {
		super();
	}

	public void setReceiveByOption(int receiveByOption) {
		this.receiveByOption = receiveByOption;
	}
}
