package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Client;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Client dashboard: a client is chosen at the top, and the delivery notes of that client and its
 * customer are shown below, as in the delivery note maintenance but fixed on the client.
 */
public class JClientDashBoard extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSClientSearchField srfClient;
	private JMaintainClientDeliveryNote deliveryNotes;
	private boolean calledFromDashboard;

	public void setCalledFromDashboard(boolean calledFromDashboard) {
		this.calledFromDashboard = calledFromDashboard;
		if (deliveryNotes != null) {
			deliveryNotes.setCalledFromDashboard(calledFromDashboard);
		}
	}

	/** Whether the records shown may be changed; the switchboard form decides. */
	protected boolean canChangeRecords1() {
		return true;
	}

	/** Shows the delivery notes of the chosen client. */
	protected void clientChanged() {
		Client client = (Client) srfClient.getPersistentObject();
		if (client == null || !canChangeRecords1()) {
			return;
		}
		deliveryNotes.setCustomer(client.getCustomer());
		deliveryNotes.setClient(client);
		deliveryNotes.disableHeaderControls();
	}

	public PersistentObject load(long id) throws Exception {
		return null;
	}

	public void create() throws Exception {
	}

	public void store() throws Exception {
	}

	public void remove() throws Exception {
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ClientDashBoard_Res");
		srfClient = new JABSClientSearchField();
		srfClient.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfClient.addPropertyChangeListener("selectedItem", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				clientChanged();
			}
		});
		deliveryNotes = new JMaintainClientDeliveryNote();
		deliveryNotes.setParentPresentationObject(getParentDataEntryForm());
		deliveryNotes.setCalledFromDashboard(calledFromDashboard);

		ABSGridBagPanel header = new ABSGridBagPanel();
		header.addComponent(new JLabel(res.getString("lblClient")), 1, 1);
		header.addComponent(srfClient, 1, 2);
		JPanel north = new JPanel(new BorderLayout());
		north.add(header, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(deliveryNotes, BorderLayout.CENTER);
	}
}
