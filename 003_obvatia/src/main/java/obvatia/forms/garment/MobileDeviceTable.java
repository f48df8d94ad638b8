/*
 * Shows the mobile devices of the current business unit's plant in a grid, with a header naming
 * that plant and an inner dialog for editing one device. initTableModel first asks the application
 * server which plant modules exist and keeps the answers in boolean fields. The table model and
 * initTableColumnModel both read those fields to decide which columns exist and which are shown.
 * Rows are fetched from the garment manager filtered to the current plant, and deletion goes
 * through the same manager. Selection changes store the selected device in md.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.models.garment.MobileDeviceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MobileDeviceTable extends JABSTablePanel implements ListSelectionListener {
	/**
	 * Assigned only in createHeaderPanel, so setTitle, getHeaderForPrint and the dialog title need
	 * that method to have run first, or they fail on a null bundle.
	 */
	ABSResourceBundle res;
	JLabel lblPlant;
	JABSRedisplayField txtPlant;
	/**
	 * Module flags filled by loadModulesInfo; each one is false when the server query for it
	 * throws.
	 */
	boolean hasRouteAssistantModule;
	boolean hasRouteAssistantUSModule;
	boolean hasLinenAssistantModule;
	boolean hasPackingAssistantModule;
	boolean hasPickingAssistantModule;
	boolean hasRouteAssistantSoilScanModule;
	boolean hasPDAPERLInterfaceModule;
	JABSButton btnTestRAEU;
	/**
	 * Device at the selected model row, set by valueChanged and by the test button's action.
	 */
	MobileDevice md;
	//---- Constructors ----//
	public MobileDeviceTable(Frame f) {
		super(true, 127);
		this.populate();
	}
	//---- Overriden methods ----//
	public void setTitle(String title) {
		// The passed title is ignored; both the panel title and the inner label always get the
		// bundle's mobile device title.
		super.setTitle(res.getString("titleMobileDevices"));
		this.setInnerFaddingLabelText(res.getString("titleMobileDevices"));
	}
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// One header row holding the plant label and the current plant's code and name, the same
		// values shown in the header panel.
		header.add(new ABSPrintGridHeaderRow(res.getString("lblPlant"),ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),ABSSettings.getCurrentBusinessUnit().getPlant().getName()));
		return header;
	}
	protected void createHeaderPanel() {
		this.res = ABSResourceBundle.getBundle("MobileDevice_Res");
		this.headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.lblPlant = new JLabel();
		this.lblPlant.setText(this.res.getString("lblPlant"));
		this.txtPlant = new JABSRedisplayField();
		this.txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Filled once from the current business unit's plant when the header is built.
		this.txtPlant.setText(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), ABSSettings.getCurrentBusinessUnit().getPlant().getName());
		// Links the label to the field, so the label's focus handling goes to that field.
		this.lblPlant.setLabelFor(this.txtPlant);
		this.headerPanel.add(this.lblPlant);
		this.headerPanel.add(this.txtPlant);
	}

	protected ArrayList getButtonsToolBarSpecial() {
		// The button is returned hidden; its action stores the device of the selected row in md.
		this.btnTestRAEU = new JABSButton(true);
		this.btnTestRAEU.setText("testRAEU"); //$NON-NLS-1$
		this.btnTestRAEU.setToolTipText("testRAEU"); //$NON-NLS-1$
		this.btnTestRAEU.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif")); //$NON-NLS-1$
		this.btnTestRAEU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int row = getTable().getSelectedRow();
					// The view row is converted to a model row before the lookup, so the object
					// matches the row the user sees.
					md = (MobileDevice)tableModel.getObjectAt(getTable().convertViewRowToModelRow(row));
					Object o=null;
				} catch (Exception ex) {
				}
			}
		});
		ArrayList tb = new ArrayList();
		this.btnTestRAEU.setVisible(false);
		tb.add(this.btnTestRAEU);
		return tb;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Same lookup as the test button: the view row is converted to a model row, then the
		// model's object at that row is read.
		int row=getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		md = (MobileDevice) this.tableModel.getObjectAt(row);
	}

	//---- Local use methods ----//
	private void loadModulesInfo() {
		// Each flag follows the same pattern: a default value, then the server's answer for the
		// plant code and a module key, then false if the query throws. A failing server therefore
		// leaves the module columns out instead of stopping the panel from opening.
		hasRouteAssistantModule = true;
		try {
			hasRouteAssistantModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ROUTEASSISTANTEU");
		} catch (Exception ex) {
			hasRouteAssistantModule = false;
		}
		hasRouteAssistantUSModule = true;
		try {
			// True when the plant has either of the two keys; the || skips the second query when
			// the first one is true.
			hasRouteAssistantUSModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ROUTEASSISTANT")
					|| ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ROUTEASSISTANTANDROID");
		} catch (Exception ex) {
			hasRouteAssistantUSModule = false;
		}
		hasLinenAssistantModule = true;
		try {
			hasLinenAssistantModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"LVM");
		} catch (Exception ex) {
			hasLinenAssistantModule = false;
		}
		hasPackingAssistantModule = false;
		try {
			hasPackingAssistantModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PACKINGASSISTANT");
		} catch (Exception ex) {
			hasPackingAssistantModule = false;
		}
		hasRouteAssistantSoilScanModule = false;
		try {
			hasRouteAssistantSoilScanModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ROUTEASSISTANTSOILSCAN");
		} catch (Exception ex) {
			hasRouteAssistantSoilScanModule = false;
		}
		hasPickingAssistantModule = false;
		try {
			hasPickingAssistantModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PICKINGASSISTANT");
		} catch (Exception ex) {
			hasPickingAssistantModule = false;
		}
		hasPDAPERLInterfaceModule = false;
		try {
			hasPDAPERLInterfaceModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PDAPERLINTERFACE");
		} catch (Exception ex) {
			hasPDAPERLInterfaceModule = false;
		}
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (conditions == null) {
			conditions = new SelectionCriteria();
		}
		// Always narrows the rows to the current plant's ID. A caller's criteria object is changed
		// in place, and a null one is replaced by a fresh one.
		conditions.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9); //$NON-NLS-1$
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(conditions, MobileDevice.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, MobileDevice.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		DataEntryFormIC deForm = null;
		deForm = new MobileDeviceDialog(this.getAccessLevel(), this.tableModel);
		return deForm;
	}

	protected IABSTableModel initTableModel() {
		this.loadModulesInfo();
		// The first argument is true when either route module is present; the soil scan and
		// interface flags reach the model but are not used by initTableColumnModel.
		return new MobileDeviceTableModel(this.hasRouteAssistantModule || this.hasRouteAssistantUSModule, this.hasLinenAssistantModule,this.hasRouteAssistantUSModule,this.hasPackingAssistantModule,this.hasPickingAssistantModule,this.hasRouteAssistantSoilScanModule,this.hasPDAPERLInterfaceModule);
	}

	/**
	 * Builds the visible columns from model indexes and widths, reading the flags that
	 * initTableModel sets. For example, with only the linen and picking modules, the grid shows
	 * model columns 0, 1, 4, 9 and 14 in that order.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 220));
		if (this.hasRouteAssistantUSModule() || this.hasRouteAssistantModule()) {
			tcm.addColumn(new TableColumn(2, 90));
		}
		if (this.hasLinenAssistantModule()) {
			tcm.addColumn(new TableColumn(4, 90));
		}
		if (this.hasPackingAssistantModule()) {
			tcm.addColumn(new TableColumn(5, 100));
		}
		// Column 9 is always added and sits between the packing and picking columns.
		tcm.addColumn(new TableColumn(9, 60));
		if (this.hasPickingAssistantModule()) {
			tcm.addColumn(new TableColumn(14, 100));
		}
		return tcm;
	}
	/**
	 * These getters return the flags set by loadModulesInfo; before it runs they return false.
	 */
	public boolean hasRouteAssistantModule() {
		return this.hasRouteAssistantModule;
	}
	public boolean hasRouteAssistantUSModule() {
		return this.hasRouteAssistantUSModule;
	}
	public boolean hasLinenAssistantModule() {
		return this.hasLinenAssistantModule;
	}
	public boolean hasPackingAssistantModule() {
		return this.hasPackingAssistantModule;
	}
	public boolean hasPickingAssistantModule() {
		return this.hasPickingAssistantModule;
	}

//	-----------------------------------------------------------------------------------------//
//	INNER CLASS
//	-----------------------------------------------------------------------------------------//
	private class MobileDeviceDialog extends JDataEntryDialog {
		/**
		 * Edits rows of the panel's table model and takes its title from the panel's bundle.
		 */
		public MobileDeviceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			this.setTitleForm(res.getString("titleMobileDevices"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JMobileDevice();
		}
	}
}
