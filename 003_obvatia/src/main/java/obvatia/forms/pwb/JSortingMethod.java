/*
 * Edits a sorting method: its code, description, sort type, sorting scheme and list of devices.
 * mapObjectToScreen and mapScreenToObject move these between the LTXSortingMethod and the fields.
 * The devices are taken from and handed to SortingMethodDevicesTable as one list. A listener on
 * each sort type button refills the scheme combo box when a new sort type is selected, and the
 * same refill runs whenever an object is shown. Loading, creating, updating and deleting go
 * through the application server's generic calls.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.models.pwb.SortingMethodTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

/**
 * Screen for one sorting method: code, description, sort type, the sorting scheme it uses and its
 * sorting devices. The schemes offered follow the chosen sort type.
 */
public class JSortingMethod extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSTextField txtCode;
	private JABSTextField txtDescription;
	private ABSRBBtnGroup rbSortType;
	private LTXSortingSchemeComboBox cmbSortingScheme;
	private SortingMethodDevicesTable devicesTable;

	public JSortingMethod() {
		super();
		setCurrentObject(new LTXSortingMethod());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		LTXSortingMethod method = (LTXSortingMethod) po;
		txtCode.setText(method.getCode());
		txtDescription.setText(method.getDescription());
		rbSortType.setSelectedValue(method.getSortType());
		// The combo box is refilled for the method's sort type first, so the stored scheme is
		// among its items when the next line selects it.
		cmbSortingScheme.refresh(method.getSortType());
		cmbSortingScheme.setSelectedItem(method.getLtxSortingScheme());
		devicesTable.populate(method.getAllSortingMethodDevices());
	}

	protected void mapScreenToObject(PersistentObject po) {
		LTXSortingMethod method = (LTXSortingMethod) po;
		method.setCode(txtCode.getText());
		method.setDescription(txtDescription.getText());
		method.setSortType(rbSortType.getSelectedValue());
		method.setLtxSortingScheme((LTXSortingScheme) cmbSortingScheme.getSelectedItem());
		// The whole device list is replaced with the table's rows, so the grid's content goes with
		// the method when it is stored.
		method.setAllSortingMethodDevices(devicesTable.getTableModel().getDataArray());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, LTXSortingMethod.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID the server returns is written back onto the new method.
		po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
	}

	public void remove() {
		try {
			// A failed delete is passed to ExceptionHandler and not thrown, since remove declares
			// no exception.
			ProxyAppServer.getInstance().getPWBMgr().genericDelete(getCurrentObject().getID(), LTXSortingMethod.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("SortingMethod_Res");
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		rbSortType = new SortingMethodTableModel.SortTypeRBBtnGroup().createABSRBBtnGroup();
		cmbSortingScheme = LTXSortingSchemeComboBox.createComboBox();
		cmbSortingScheme.setNotNull(true);
		cmbSortingScheme.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Each option of the group gets its own listener, with its button looked up by the
		// option's value.
		for (int i = 0; i < rbSortType.getNoOfOptions(); i++) {
			rbSortType.getRBButton(rbSortType.getOptionValue(i)).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only the SELECTED event refills the list, so the DESELECTED event from the
					// button losing the choice does not refresh it a second time.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						cmbSortingScheme.refresh(rbSortType.getSelectedValue());
					}
				}
			});
		}

		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		panel.addComponent(new JLabel(res.getString("lblCode")), line, 1);
		panel.addComponent(txtCode, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblDescription")), line, 1);
		panel.addComponent(txtDescription, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblSortType")), line, 1);
		panel.addComponent(rbSortType, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblSortingSchemeCode")), line, 1);
		panel.addComponent(cmbSortingScheme, line++, 2);
		// The table reads this form's access level in its constructor, so it is built here with
		// the form itself as its parent.
		devicesTable = new SortingMethodDevicesTable(this);
		devicesTable.setPreferredSize(new java.awt.Dimension(400, 150));
		setLayout(new BorderLayout());
		// The fields go NORTH at their preferred height and the table goes CENTER, where
		// BorderLayout gives it all the remaining space.
		add(panel, BorderLayout.NORTH);
		add(devicesTable, BorderLayout.CENTER);
	}
}
