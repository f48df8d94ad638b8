/*
 * Wraps the JMakeUniqueCustomerOwnedItems presentation in a data entry panel and forwards the
 * customer, the inscan date, the outscan-sort-batch flag, the COM port calls and the destroy call
 * to it. The presentation is created in createPresentationObject and held in a field that every
 * other method uses.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Date;

import javax.swing.JPanel;

/**
 * Data entry panel around JMakeUniqueCustomerOwnedItems, opened from a scan form (the inscan or
 * the outscan of a sort batch) to make customer owned items unique.
 */
public class MakeUniqueCustomerOwnedItemsForm extends JDataEntryPanel {

	private static final long serialVersionUID = 1L;

	private final JPanel parentPanel;
	private JMakeUniqueCustomerOwnedItems presentation;

	public MakeUniqueCustomerOwnedItemsForm(Frame frame, boolean openedInFrame, JPanel parentPanel) {
		super(0, frame, "", false);
		this.parentPanel = parentPanel;
		// This needs presentation to be set already, and only createPresentationObject sets it.
		// The field has no initializer, so a value assigned while the super constructor runs is
		// not reset afterwards.
		presentation.setParentPanel(parentPanel);
		if (openedInFrame) {
			// The COM devices panel is put on the right of the title only when the form has its
			// own frame.
			titleLabel.add(presentation.getCOMDevicesPanel(), BorderLayout.EAST);
		}
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JMakeUniqueCustomerOwnedItems();
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	public void setCustomer(Customer customer) {
		presentation.setCustomer(customer);
	}

	public void setInscanDate(Date inscanDate) {
		presentation.setInscanDate(inscanDate);
	}

	/** Items made unique from the outscan of a sort batch. */
	public void setFromOutscanSortBatch() {
		presentation.setFromOutscanSortBatch();
	}

	@Override
	public void openComports() throws Exception {
		presentation.openComPorts();
	}

	@Override
	public void closeComports() {
		presentation.closeComPorts();
	}

	@Override
	public boolean actionDestroy() {
		// The presentation is destroyed first, and the result is super's.
		presentation.actionDestroy();
		return super.actionDestroy();
	}

	/**
	 * These four overrides do nothing, so key-field enabling, focus requests and Enter presses
	 * have no effect here.
	 */
	@Override
	public void enableKeyFields() {
	}

	@Override
	public void firstKeyFieldGetFocus() {
	}

	@Override
	public void firstModifiableFieldGetFocus() {
	}

	@Override
	protected void actionEnterPressed() {
	}
}
