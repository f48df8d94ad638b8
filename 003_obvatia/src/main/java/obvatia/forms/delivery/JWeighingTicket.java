/*
 * Shows one weighing ticket read-only. The constructor passes the owning data-entry form to the
 * generic base and installs an empty WeighingTicket. jbInit builds redisplay fields and a lines
 * table, and mapObjectToScreen turns the ticket into text and fills the table with its lines. load
 * fetches the ticket from the delivery manager, and the methods that would write back have empty
 * bodies, so nothing on this screen reaches the ticket.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.WeighingTicket;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Read-only view of one weighing ticket: number, weighing date, customer, status, delivery note
 * and the lines weighed.
 */
public class JWeighingTicket extends JABSPresentationObjectGeneric<WeighingTicket> {

	private ABSResourceBundle res;
	private JABSRedisplayField txtTicketNumber;
	private JABSRedisplayField txtWeighingDate;
	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtStatus;
	private JABSRedisplayField txtDeliveryNote;
	private WeighingTicketLinesTable linesTable;

	public JWeighingTicket(DataEntryFormIC dataEntryForm) {
		super(dataEntryForm);
		setCurrentObject(new WeighingTicket());
	}

	/**
	 * Each optional part shows as an empty string when it is absent: a null date, customer or
	 * status, or a delivery note number of 0 or below. For example, customer number 120 named Dock
	 * shows as "120 Dock".
	 */
	protected void mapObjectToScreen(WeighingTicket wt) {
		txtTicketNumber.setText(String.valueOf(wt.getTicketNumber()));
		txtWeighingDate.setText(wt.getWeighingDate() == null ? "" : String.valueOf(wt.getWeighingDate()));
		txtCustomer.setText(wt.getCustomer() == null ? "" : wt.getCustomer().getNumber() + " " + wt.getCustomer().getName());
		txtStatus.setText(wt.getStatus() == null ? "" : wt.getStatus().getDescription());
		// The note number is shown only when it is above zero; 0 or a negative value leaves the
		// field blank.
		txtDeliveryNote.setText(wt.getDeliveryNoteNumber() > 0 ? String.valueOf(wt.getDeliveryNoteNumber()) : "");
		linesTable.populate(wt.getWeighingTicketLines());
	}

	protected void mapScreenToObject(WeighingTicket wt) {
	}

	public WeighingTicket load(long id) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(id, WeighingTicket.class);
	}

	public void store() throws Exception {
	}

	public void create() throws Exception {
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");
		txtTicketNumber = new JABSRedisplayField();
		txtWeighingDate = new JABSRedisplayField();
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtStatus = new JABSRedisplayField();
		txtDeliveryNote = new JABSRedisplayField();
		// The lines table is given this view as its owner and is filled only through populate in
		// mapObjectToScreen.
		linesTable = new WeighingTicketLinesTable(this);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("colTicketNumber")), 1, 1);
		panel.addComponent(txtTicketNumber, 1, 2);
		panel.addComponent(new JLabel(res.getString("colWeighingDate")), 1, 3);
		panel.addComponent(txtWeighingDate, 1, 4);
		panel.addComponent(new JLabel(res.getString("lblCustomer")), 2, 1);
		// The customer spans columns 2 to 4 of row 2, the width taken by the number and date pair
		// in row 1.
		panel.addComponent(txtCustomer, 2, 2, 3, 1);
		panel.addComponent(new JLabel(res.getString("colStatus")), 3, 1);
		panel.addComponent(txtStatus, 3, 2);
		panel.addComponent(new JLabel(res.getString("colDeliveryNoteNo")), 3, 3);
		panel.addComponent(txtDeliveryNote, 3, 4);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		// NORTH keeps the header at its preferred height, and CENTER gives the lines table all the
		// remaining space.
		add(linesTable, BorderLayout.CENTER);
	}
}
