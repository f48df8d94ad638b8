/*
 * Shows one customer of a work order reference number together with its expected completion date.
 * The two map methods move these values between the row object and the fields. load returns the
 * object already held, and store, create and remove do nothing, so changes live only in the object
 * that the calling form keeps.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.sql.Date;

import javax.swing.JLabel;

/**
 * A customer of a work order reference number, with the date the work is expected to be complete.
 * The customers are stored with their reference number, so nothing is stored from here.
 */
public class JWorkOrderReferenceCustomer extends JABSPresentationObject {

	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblExpectedCompleteDate;
	private JABSDateField dfExpectedCompleteDate;

	public JWorkOrderReferenceCustomer() {
		super();
		// Starts with an empty row object so the fields have something to map.
		setCurrentObject(new WorkOrderReferenceCustomer());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		WorkOrderReferenceCustomer worc = (WorkOrderReferenceCustomer) po;
		srfCustomer.setPersistentObject(worc.getCustomer());
		dfExpectedCompleteDate.setDate(worc.getExpectedCompleteDate());
		// the customer is the key of the row; it is chosen only for a new row
		srfCustomer.setEnabled(getMode() == 1);
	}

	protected void mapScreenToObject(PersistentObject po) {
		WorkOrderReferenceCustomer worc = (WorkOrderReferenceCustomer) po;
		worc.setCustomer((Customer) srfCustomer.getPersistentObject());
		// The date field's value is turned into a java.sql.Date through its milliseconds; an empty
		// field stays null.
		worc.setExpectedCompleteDate(dfExpectedCompleteDate.getDate() == null ? null
				: new Date(dfExpectedCompleteDate.getDate().getTime()));
	}

	/**
	 * Returns the object already held, with no server call.
	 */
	public PersistentObject load(long id) {
		return getCurrentObject();
	}

	public void store() {
	}

	public void create() {
	}

	public void remove() {
	}

	/**
	 * The labels come from WorkOrderReferenceNumber_Res, and the grid is placed NORTH so its two
	 * rows keep their preferred height.
	 */
	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");
		lblCustomer = new JLabel(res.getString("colCustomerName"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(srfCustomer);
		lblExpectedCompleteDate = new JLabel(res.getString("lblExpectedCompleteDate"));
		dfExpectedCompleteDate = new JABSDateField();
		lblExpectedCompleteDate.setLabelFor(dfExpectedCompleteDate);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCustomer, 1, 1);
		panel.addComponent(srfCustomer, 1, 2);
		panel.addComponent(lblExpectedCompleteDate, 2, 1);
		panel.addComponent(dfExpectedCompleteDate, 2, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}
}
