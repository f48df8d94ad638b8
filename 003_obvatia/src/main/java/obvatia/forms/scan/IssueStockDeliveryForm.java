package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Issue form of stock deliveries, built on JIssueStockDelivery.
 */
public class IssueStockDeliveryForm extends IssueGarmentsForm {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

	public IssueStockDeliveryForm(Frame f) {
		this(f, false);
	}

	public IssueStockDeliveryForm(Frame f, boolean openedAsDialog) {
		super(f, openedAsDialog);
		setTitle(res.getString("titleStockDelivery"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		JIssueStockDelivery presentation = new JIssueStockDelivery();
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	@Override
	public void enableKeyFields() {
		((JIssueStockDelivery) absPresentationObject).getWorkOrderSearchField().setEnabled(true);
	}

	@Override
	public void firstKeyFieldGetFocus() {
		((JIssueStockDelivery) absPresentationObject).getWorkOrderSearchField().requestFocus();
	}
}
