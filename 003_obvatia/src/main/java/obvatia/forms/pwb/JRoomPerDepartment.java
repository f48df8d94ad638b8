/*
 * Edits one room of a department inside a JDataEntryDialog whose grid's parent object is the
 * department. mapObjectToScreen refreshes the distribution point combo for that department before
 * selecting the room's point, so the choices belong to the department. mapScreenToObject writes
 * the grid's department onto the room on every save. create numbers the room with the grid model's
 * next unused sequence number before creating it on the server; store updates it there, while
 * remove only sets the room's 'D' flag.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Screen for one room of a department: room number, the distribution point of the department it
 * is delivered to, sort code and whether it is active. The rooms grid's dialog stores the room of a
 * stored department itself.
 */
public class JRoomPerDepartment extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSTextField txtRoomNumber;
	private DistributionPointComboBox cmbDistributionPoint;
	private JABSTextField txtSortCode;
	private JABSCheckBox cbActive;

	public JRoomPerDepartment() {
		super();
		setCurrentObject(new DepartmentRoom());
	}

	/** The department of the grid that opened the dialog, null when there is none. */
	private Department getDepartment() {
		// Gives null when not inside a JDataEntryDialog with a table panel; the combo then
		// refreshes for ID -1 and the room's department becomes null.
		if (getParentDataEntryForm() instanceof JDataEntryDialog
				&& ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel() != null) {
			return (Department) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getParentObject();
		}
		return null;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		DepartmentRoom room = (DepartmentRoom) po;
		Department department = getDepartment();
		// The refresh must come before setSelectedItem, or the room's distribution point might not
		// be among the combo's items.
		cmbDistributionPoint.refresh(department != null ? department.getID() : -1, true);
		txtRoomNumber.setText(room.getRoomNumber());
		cmbDistributionPoint.setSelectedItem(room.getDistributionPoint());
		txtSortCode.setText(room.getSortOrder());
		// In mode 1 the box starts ticked whatever the room holds; in other modes it shows the
		// room's active flag.
		cbActive.setSelected(getMode() == 1 || room.isActive());
	}

	protected void mapScreenToObject(PersistentObject po) {
		DepartmentRoom room = (DepartmentRoom) po;
		// Set on every save, so the room always takes the department of the grid that opened it,
		// which may be null.
		room.setDepartment(getDepartment());
		room.setRoomNumber(txtRoomNumber.getText());
		room.setDistributionPoint((DistributionPoint) cmbDistributionPoint.getSelectedItem());
		room.setSortOrder(txtSortCode.getText());
		room.setActive(cbActive.isSelected());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, DepartmentRoom.class);
	}

	/** stores the new room, numbered after the grid's rows as the grid numbers it */
	public void create() throws Exception {
		DepartmentRoom room = (DepartmentRoom) getCurrentObject();
		// The casts require a JDataEntryDialog parent whose grid model is a POSequenceTableModel;
		// the number is assigned before genericCreate so the created record carries it.
		room.setSequenceNumber(((POSequenceTableModel) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTableModel())
				.getNextUnusedSequenceNumber());
		// The server-assigned ID is kept on the room for later store and remove calls.
		room.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(room));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate((DepartmentRoom) getCurrentObject());
	}

	public void remove() {
		((DepartmentRoom) getObject()).setDbFlag('D');
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Department_Res");
		txtRoomNumber = new JABSStringTextField();
		txtRoomNumber.setNotNull(true);
		txtRoomNumber.setNoOfChars(10);
		txtRoomNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbDistributionPoint.setNotNull(true);
		cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtSortCode = new JABSStringTextField();
		txtSortCode.setNoOfChars(10);
		txtSortCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cbActive = new JABSCheckBox(res.getString("lblActive"));

		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		panel.addComponent(new JLabel(res.getString("lblRoomNumber")), line, 1);
		panel.addComponent(txtRoomNumber, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblConsPointNr")), line, 1);
		panel.addComponent(cmbDistributionPoint, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblSortCode")), line, 1);
		panel.addComponent(txtSortCode, line++, 2);
		// The checkbox carries its own text, so it sits in column 2 with no label in column 1.
		panel.addComponent(cbActive, line, 2);
		add(panel, BorderLayout.CENTER);
	}
}
