package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.models.delivery.DeliveriesAndPickUpTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Entry of the straight even returns of route controls: per route control, chosen from the
 * routes handed in, the deliveries and pick-ups of its stops, where the delivered and returned
 * quantities are entered and saved.
 */
public class StraightEvenReturnForm extends JDataEntryPanel {

	private StraightEvenReturnPresentation presentation;
	private JABSTablePanel parentTable;
	private boolean independentForm = true;

	public StraightEvenReturnForm(JABSTablePanel parentTable, int accessLevel, Frame f) {
		super(accessLevel, f, ABSResourceBundle.getBundle("RouteStatusControl_Res").getString("titleStraightEvenReturnEntry"), false);
		this.parentTable = parentTable;
	}

	/** A form opened from another form (false) refreshes that form's table after a save. */
	public void setIndependentForm(boolean independentForm) {
		this.independentForm = independentForm;
	}

	/** The route controls to choose from; the first one is shown. */
	public void fillRouteControls(ArrayList routeControls) {
		presentation.fillRouteControls(routeControls);
	}

	protected JABSPresentationObject createPresentationObject() {
		presentation = new StraightEvenReturnPresentation();
		return presentation;
	}

	/** After a save the quantities are read again, and a calling form refreshes its rows. */
	public boolean actionSave() {
		boolean saved = super.actionSave();
		if (saved) {
			presentation.showRouteControl();
			if (!independentForm && parentTable != null)
				parentTable.populateLastSelectionCriteria();
		}
		return saved;
	}

	public void enableKeyFields() {
		presentation.cmbRouteControl.setEnabled(true);
	}

	public void firstKeyFieldGetFocus() {
		presentation.cmbRouteControl.requestFocus();
	}

	public void firstModifiableFieldGetFocus() {
		presentation.table.requestFocus();
	}

	protected void actionEnterPressed() {
	}

	/**
	 * The route control chooser and the grid of its deliveries and pick-ups; the edited rows are
	 * flagged by the model and written on store.
	 */
	class StraightEvenReturnPresentation extends JABSPresentationObject {

		private JComboBox cmbRouteControl;
		private DeliveriesAndPickUpTableModel tableModel;
		private JTable table;
		private ABSResourceBundle res;
		private boolean filling;

		public StraightEvenReturnPresentation() {
			setCurrentObject(new RouteControl());
		}

		void fillRouteControls(ArrayList routeControls) {
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			if (routeControls != null) {
				for (Object rc : routeControls)
					model.addElement(new RouteControlItem((RouteControl) rc));
			}
			filling = true;
			cmbRouteControl.setModel(model);
			filling = false;
			showRouteControl();
		}

		/** Loads the chosen route control and its deliveries and pick-ups for editing. */
		void showRouteControl() {
			RouteControlItem item = (RouteControlItem) cmbRouteControl.getSelectedItem();
			if (item == null) {
				tableModel.removeAllRows();
				return;
			}
			try {
				RouteControl rc = ProxyAppServer.getInstance().getBillingMgr().genericLoad(item.routeControl.getID(),
						RouteControl.class);
				setCurrentObject(rc);
				tableModel.populate(ProxyAppServer.getInstance().getDeliveryMgr().getAllDeliveriesAndPickUps(rc));
				setMode(2);
				StraightEvenReturnForm.this.setMode(2);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

		protected void mapObjectToScreen(PersistentObject po) {
		}

		protected void mapScreenToObject(PersistentObject po) {
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
		}

		public PersistentObject load(long oID) throws Exception {
			return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, RouteControl.class);
		}

		/** Hands every row to the server, which writes those flagged as edited. */
		public void store() throws Exception {
			mapScreenToObject(getCurrentObject());
			ProxyAppServer.getInstance().getDeliveryMgr().processDeliveriesAndPickUps((RouteControl) getCurrentObject(),
					new ArrayList(tableModel.getDataArray()));
		}

		public void create() throws Exception {
		}

		public void remove() throws Exception {
		}

		protected void jbInit() {
			res = ABSResourceBundle.getBundle("StraightEvenReturnEntry_Res");
			cmbRouteControl = new JComboBox();
			cmbRouteControl.addActionListener(e -> {
				if (!filling)
					showRouteControl();
			});
			tableModel = new DeliveriesAndPickUpTableModel(false);
			tableModel.setParentPanel(this);
			table = new JTable(tableModel);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			tableModel.addTableModelListener(e -> setSomethingChanged(true));
			JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
			north.add(new JLabel(res.getString("RouteNumber")));
			north.add(cmbRouteControl);
			JScrollPane scroll = new JScrollPane(table);
			scroll.setPreferredSize(new Dimension(900, 400));
			setLayout(new BorderLayout());
			add(north, BorderLayout.NORTH);
			add(scroll, BorderLayout.CENTER);
		}
	}

	/** A route control in the chooser: route number, description and driving date. */
	private static class RouteControlItem {
		final RouteControl routeControl;

		RouteControlItem(RouteControl routeControl) {
			this.routeControl = routeControl;
		}

		public String toString() {
			if (routeControl.getRoute() == null)
				return String.valueOf(routeControl.getID());
			return routeControl.getRoute().getRouteNumber() + " " + routeControl.getRoute().getDescription() + " "
					+ (routeControl.getDrivingDate() != null ? routeControl.getDrivingDate().toString() : "");
		}
	}
}
