/*
 * Form for a bulk delivery note: choosing a number in the search field makes that PackingNote the
 * current object and fills customer, date and status, while the BinDeliveryNotesTable below lists
 * its bin notes. refreshStatus reads the status from the current object, so it can be called again
 * after a bin note changes the bulk note. openComports and closeComports pass straight to the bin
 * notes table.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * A bulk delivery note: the note chosen by number, its customer, date and status, and the bin
 * notes that belong to it.
 */
public class JBulkDeliveryNote extends JABSPresentationObject {

	private transient ABSResourceBundle res;
	/**
	 * Each selection in this field runs actionNoteSelected.
	 */
	private JABSDeliveryNoteSearchField srfNumber;
	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtDate;
	private JABSRedisplayField txtStatus;
	private BinDeliveryNotesTable binNotesTable;

	public JBulkDeliveryNote() {
		super();
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("BulkDeliveryNote_Res");
		srfNumber = new JABSDeliveryNoteSearchField();
		srfNumber.addActionListener(e -> actionNoteSelected());
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDate = new JABSRedisplayField();
		txtStatus = new JABSRedisplayField();
		// The bin notes table gets this form as parent.
		binNotesTable = new BinDeliveryNotesTable(this);
	}

	protected void jbInit() {
		// Components are created before the layout uses them.
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("Bulk_Delivery")), 1, 1);
		panel.addComponent(srfNumber, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblDate_Text")), 1, 3);
		panel.addComponent(txtDate, 1, 4);
		panel.addComponent(new JLabel(res.getString("lblCustomer_Text1")), 2, 1);
		panel.addComponent(txtCustomer, 2, 2);
		panel.addComponent(txtStatus, 2, 4);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(binNotesTable, BorderLayout.CENTER);
	}

	private void actionNoteSelected() {
		PackingNote pn = srfNumber.getSelectedNote();
		// Set before mapping, because refreshStatus reads the note back from the current object;
		// mapping is skipped for null since it dereferences the note.
		setCurrentObject(pn);
		if (pn != null) {
			mapObjectToScreen(pn);
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PackingNote pn = (PackingNote) po;
		// Shows customer number and name, or empty when the note has no customer.
		txtCustomer.setText(pn.getCustomer() == null ? "" : pn.getCustomer().getNumber() + " " + pn.getCustomer().getName());
		txtDate.setText(pn.getDeliveryDate() == null ? "" : String.valueOf(pn.getDeliveryDate()));
		refreshStatus();
		// Bin notes are loaded only for a stored note, one with an ID above zero.
		if (pn.getID() > 0) {
			binNotesTable.populate(pn);
		}
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(id, false, false, false);
	}

	/** Shows the status of the bulk note, which adding or printing a bin note changes. */
	public void refreshStatus() {
		PackingNote pn = (PackingNote) getCurrentObject();
		// Empty when there is no note or the note has no status.
		txtStatus.setText(pn == null || pn.getStatus() == null ? "" : pn.getStatus().getDescription());
	}

	/**
	 * Errors opening the ports reach the caller.
	 */
	public void openComports() throws Exception {
		binNotesTable.openComports();
	}

	public void closeComports() {
		binNotesTable.closeComports();
	}
}
