/*
 * Edits one OrderDeadLine: its delivery day, order day and deadline time, and ties it to a Plant
 * when the parent object is one. When the deadline is shown, fillDeliveryDays builds the
 * delivery-day list. With a Plant parent, it asks the customer manager for that plant's delivery
 * days and, outside add mode, adds the day the deadline already has. Without a Plant parent, the
 * combo is only refreshed. On save, the plant, both days and the time are written back. load,
 * store and create use the delivery manager's generic methods.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.OrderDeadLine;
import obvatia.bl.plant.Plant;
import obvatia.forms.customer.DayComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTimeField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * Editor of one order deadline of the plant of the table: the delivery day (only days without a
 * deadline yet, when adding), the order day and the deadline time.
 */
public class JOrderDeadLine extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JLabel lblDeliveryDay;
	private DayComboBox cmbDeliveryDay;
	private JLabel lblOrderDay;
	private DayComboBox cmbOrderDay;
	private JLabel lblDeadlineTime;
	private JABSTimeField tfDeadlineTime;

	public JOrderDeadLine() {
		setCurrentObject(new OrderDeadLine());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		OrderDeadLine deadLine = (OrderDeadLine) po;
		// The list is filled before the selection is made, so the deadline's own day is already
		// among the items when it is selected next.
		fillDeliveryDays(deadLine);
		cmbDeliveryDay.setSelectedItem(deadLine.getDeliveryDay());
		cmbOrderDay.setSelectedItem(deadLine.getOrderDay());
		tfDeadlineTime.setTime(deadLine.getDeadlineTime());
	}

	protected void mapScreenToObject(PersistentObject po) {
		OrderDeadLine deadLine = (OrderDeadLine) po;
		// The plant is set only when the parent is a Plant; otherwise the object's plant is left
		// as it was.
		if (getParentObject() instanceof Plant) {
			deadLine.setPlant((Plant) getParentObject());
		}
		deadLine.setDeliveryDay((Day) cmbDeliveryDay.getSelectedItem());
		deadLine.setOrderDay((Day) cmbOrderDay.getSelectedItem());
		deadLine.setDeadlineTime(tfDeadlineTime.getTime());
	}

	/**
	 * A new deadline may only take a delivery day of the plant that has none yet; an existing one
	 * keeps its own day as well.
	 */
	private void fillDeliveryDays(OrderDeadLine deadLine) {
		// Without a Plant parent there is no plant ID to ask about, so the combo is refreshed
		// rather than filled from a plant's days.
		if (!(getParentObject() instanceof Plant)) {
			cmbDeliveryDay.refresh();
			return;
		}
		// The list starts empty. A failed or null answer from the server leaves at most the
		// deadline's own day in it.
		List<Day> days = new ArrayList<Day>();
		try {
			List<Day> free = ProxyAppServer.getInstance().getCustomerMgr()
					.getDeliveryDaysForOrderDeadLine(((Plant) getParentObject()).getID());
			if (free != null) {
				days.addAll(free);
			}
		} catch (Exception ex) {
			// The error is reported and the method carries on with what it has, so the form still
			// opens.
			ExceptionHandler.handle(ex);
		}
		// When editing, the deadline's own day is added back so it can stay selected, and the
		// contains check avoids a duplicate. Example: with a server list of [Wed, Thu], editing a
		// Monday deadline gives [Wed, Thu, Mon]; in add mode the list stays [Wed, Thu].
		if (deadLine.getDeliveryDay() != null && !isAddMode() && !days.contains(deadLine.getDeliveryDay())) {
			days.add(deadLine.getDeliveryDay());
		}
		cmbDeliveryDay.populate(days);
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, OrderDeadLine.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("OrderDeadLine_Res");
		lblDeliveryDay = new JLabel();
		lblDeliveryDay.setText(res.getString("lblDeliveryDay"));
		// The delivery-day combo starts empty because fillDeliveryDays fills it; the order-day
		// combo below is created with its items.
		cmbDeliveryDay = DayComboBox.createEmptyComboBox();
		cmbDeliveryDay.setNotNull(true);
		cmbDeliveryDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDeliveryDay.setLabelFor(cmbDeliveryDay);

		lblOrderDay = new JLabel();
		lblOrderDay.setText(res.getString("lblOrderDay"));
		cmbOrderDay = DayComboBox.createComboBox();
		cmbOrderDay.setNotNull(true);
		cmbOrderDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblOrderDay.setLabelFor(cmbOrderDay);

		lblDeadlineTime = new JLabel();
		lblDeadlineTime.setText(res.getString("lblDeadlineTime"));
		tfDeadlineTime = new JABSTimeField();
		// All three inputs are marked not-null, so none of them may be left empty.
		tfDeadlineTime.setNotNull(true);
		lblDeadlineTime.setLabelFor(tfDeadlineTime);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblDeliveryDay, 1, 1);
		gridBagPanel.addComponent(cmbDeliveryDay, 1, 2);
		gridBagPanel.addComponent(lblOrderDay, 2, 1);
		gridBagPanel.addComponent(cmbOrderDay, 2, 2);
		gridBagPanel.addComponent(lblDeadlineTime, 3, 1);
		gridBagPanel.addComponent(tfDeadlineTime, 3, 2);

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.WEST);
	}
}
