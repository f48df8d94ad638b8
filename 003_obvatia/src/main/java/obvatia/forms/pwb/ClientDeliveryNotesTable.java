package obvatia.forms.pwb;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.AvailableClientDeliveryNotes;
import obvatia.forms.delivery.MoveClientDeliveryNote;
import obvatia.models.pwb.ClientDeliveryNotesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Grid of client delivery notes. In a batch form the rows come from the batch's criteria; in the
 * maintenance form they come from the form's filters (getConditionsForPopulate).
 */
public class ClientDeliveryNotesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res;
	private final boolean fromBatch;
	private RouteControl routeControl;
	private JABSButton btnAssignToRouteControl;
	private JABSButton btnMove;
	private AvailableClientDeliveryNotes assignDialog;

	public ClientDeliveryNotesTable(JABSPresentationObject parent) {
		this(parent, false);
	}

	public ClientDeliveryNotesTable(JABSPresentationObject parent, boolean fromBatch) {
		super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE | CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
		this.fromBatch = fromBatch;
		setParentPresentationObject(parent);
	}

	protected IABSTableModel initTableModel() {
		return new ClientDeliveryNotesTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ClientDeliveryNoteDialog(getAccessLevel(), getTableModel());
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (conditions == null && !fromBatch && getParentPresentationObject() instanceof JMaintainClientDeliveryNote) {
			conditions = ((JMaintainClientDeliveryNote) getParentPresentationObject()).getConditionsForPopulate();
			// the server's dynamic selection is always limited to a range of rows: here all of them
			if (conditions != null) {
				conditions.setBeginRow(1);
				conditions.setEndRow(Long.MAX_VALUE);
			}
		}
		if (conditions == null) {
			return new ArrayList();
		}
		return ProxyAppServer.getInstance().getPWBMgr().genericDynamicGetAll(conditions, ClientDeliveryNote.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, ClientDeliveryNote.class);
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	protected ArrayList getButtonsToolBarSpecial() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
		}
		ArrayList<JABSButton> list = new ArrayList<JABSButton>();
		btnAssignToRouteControl = new JABSButton(true);
		btnAssignToRouteControl.setText(res.getString("btnAssignToRouteControl_Text"));
		btnAssignToRouteControl.setEnabled(false);
		btnAssignToRouteControl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionAssignToRouteControl();
			}
		});
		list.add(btnAssignToRouteControl);
		btnMove = new JABSButton(true);
		btnMove.setText(res.getString("titleMoveCDN"));
		btnMove.setEnabled(false);
		btnMove.addActionListener(e -> actionMove());
		list.add(btnMove);
		return list;
	}

	public void refreshToolbar() {
		super.refreshToolbar();
		refreshbtnAssignToRouteControl();
		if (btnMove != null) {
			btnMove.setEnabled(getAccessLevel() == 0 && getTable() != null && getTable().getSelectedRowCount() == 1);
		}
	}

	/** The notes of the chosen route control's customers can be put on it only when one is chosen. */
	public void refreshbtnAssignToRouteControl() {
		if (btnAssignToRouteControl != null) {
			btnAssignToRouteControl.setEnabled(routeControl != null && getAccessLevel() == 0);
		}
	}

	/**
	 * Opens the notes that no route control holds of the customers with an open stop on the chosen route control, to
	 * put the chosen ones on it; the grid is loaded again once the window is closed.
	 */
	public void actionAssignToRouteControl() {
		if (routeControl == null) {
			return;
		}
		if (assignDialog == null) {
			assignDialog = new AvailableClientDeliveryNotes(getAccessLevel(), this);
			assignDialog.addComponentListener(new ComponentAdapter() {
				public void componentHidden(ComponentEvent e) {
					populate();
				}
			});
		}
		assignDialog.setRouteControl(routeControl);
		assignDialog.actionOpen(getAccessLevel() == 0 ? 2 : 3, this);
	}

	/** Moves the selected note to another client of its customer, then loads the grid again. */
	private void actionMove() {
		Object selected = getSelectedObject();
		if (!(selected instanceof ClientDeliveryNote)) {
			return;
		}
		try {
			ClientDeliveryNote cdn = ProxyAppServer.getInstance().getPWBMgr()
					.genericLoad(((ClientDeliveryNote) selected).getID(), ClientDeliveryNote.class);
			new MoveClientDeliveryNote(MainFrame.getInstance(), cdn).setVisible(true);
			populate();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
