package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.CustomerRagReason;
import obvatia.models.scan.CustomerRagReasonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The rag reasons that a customer may use (CustomerRagReason rows); they are chosen in AvailableRagReasonsPerCustomer and
 * stored with the customer form.
 */
public class CustomerRagReasonTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("RagReason_Res");
	private Customer customer;
	private AvailableRagReasonsPerCustomer availableRagReason;

	public CustomerRagReasonTable(JCustomerRagReason parent) {
		super(false, 1);
		setParentPresentationObject(parent);
		setTitle(res.getString("titleRag_Reasons"));
	}

	public Customer getCustomer() {
		return customer;
	}

	/** Shows the rag reasons of the customer. */
	public void setCustomer(Customer customer) {
		this.customer = customer;
		populate();
	}

	/** @return the dialog in which the rag reasons were chosen; null while it was not opened */
	public AvailableRagReasonsPerCustomer getAvailableRagReason() {
		return availableRagReason;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (customer == null) {
			return new ArrayList();
		}
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		sc.addConditionWithDeletePrevious("customer", 1, Long.valueOf(customer.getID()), 9);
		return ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, CustomerRagReason.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		availableRagReason = new AvailableRagReasonsPerCustomer(getAccessLevel(), this);
		return availableRagReason;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CustomerRagReasonTableModel();
	}
}
