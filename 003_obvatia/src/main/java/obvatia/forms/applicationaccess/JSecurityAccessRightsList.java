/*
 * Edits one access rights list: its code, description, fixed dialog, three allow flags and a table
 * of per-field rights. Loading, storing and creating go through the application access manager on
 * ProxyAppServer. mapObjectToScreen fills the widgets from the current object, or resets them and
 * takes the field list and dialog from the parent JMaintainAccessRightsList. mapScreenToObject
 * copies the widgets back and stamps one database flag, picked by mode, on every field entry.
 * jbInit calls initialize to build the widgets and then places them on a grid panel.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AccessRightFieldLists;
import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * The presentation object for an access rights list.
 */
public class JSecurityAccessRightsList extends JABSPresentationObject {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res");

	protected JLabel		lblCode;
	protected JABSStringTextField txtCode;

	protected JLabel lblDescription;
	protected JABSStringTextField txtDescription;

	protected JLabel				lblDialog;
	protected JABSStringTextField txtDialog;
	
	protected JLabel 		lblAllow;
	protected JABSCheckBox 	cbAdd;
	protected JABSCheckBox 	cbModify;
	protected JABSCheckBox 	cbDelete;

	protected FieldsAndRightsTable 	frTable;

	protected AccessRightsList	arl;


	public JSecurityAccessRightsList() {
		// The form starts out with an empty AccessRightsList as its current object.
		setCurrentObject(new AccessRightsList());
	}

	/**
	 * This constructor enables the read-only mode for the window
	 * when the access level is 1.
	 * 
	 * @param accessLevel the access level of the current user
	 */
	public JSecurityAccessRightsList(int accessLevel) {
		setCurrentObject(new AccessRightsList());
		// Only access level 1 turns on read-only mode; any other value leaves the widgets as
		// initialize set them.
		if (accessLevel == 1)
			setReadOnly();
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, AccessRightsList.class);
	}

	public void store() throws Exception {
		PersistentObject po = getCurrentObject();
		 ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(po);
	}

	public void create() throws Exception
	{
		PersistentObject po = getCurrentObject();
		// genericCreate returns the new key, which is written back onto the current object so it
		// carries its ID from then on.
		po.setID (ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
	}
	
	protected void mapScreenToObject(PersistentObject po) {
		// A UserAccessRightsList is left untouched; only a plain AccessRightsList gets the screen
		// values.
		if (po instanceof UserAccessRightsList) 
			return;
		AccessRightsList arl = (AccessRightsList) po;
		arl.setCode(txtCode.getText());
		arl.setName(txtDescription.getText());
		
		arl.setAdd(cbAdd.isSelected());
		arl.setModify(cbModify.isSelected());
		arl.setDelete(cbDelete.isSelected());
		
		// The field list is replaced as a whole by the rows held in the table model.
		arl.setListArfl(frTable.getTableModel().getDataArray());
		Iterator it = arl.getListArfl().iterator();
		char c = 'X';
		// Every entry gets the same flag: mode 1 or 4 gives 'I', mode 2 gives 'U', any other mode
		// gives 'X'. With three table rows in mode 4, all three rows get 'I'.
		switch (getMode()) 
		{
		case 1:
		case 4:    c = 'I'; break;
		case 2:    c = 'U'; break;
		default: c = 'X'; break;
		}
		while (it.hasNext())
		{
			((AccessRightFieldLists) it.next()).setDbFlag(c);
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		// A UserAccessRightsList is unwrapped to the AccessRightsList it holds, so the rest of the
		// method only works with that type.
		if (po instanceof UserAccessRightsList)
		{
			UserAccessRightsList garl = (UserAccessRightsList)po; 
			po = garl.getArl();
		}
		AccessRightsList arl = (AccessRightsList)po;
		
		// Stored values are shown only when the mode is not 1 and the ID is positive. In mode 2
		// with ID 0 the else branch runs and the fields come up blank.
		if (getMode() != 1 && arl.getID() > 0)
		{
			txtCode.setText(arl.getCode());
			txtDescription.setText(arl.getName());
			// This path shows the dialog's description, while the blank path below shows the
			// dialog's code.
			txtDialog.setText(arl.getDialog().getDescription());

			cbAdd.setSelected(arl.isAdd());
			cbModify.setSelected(arl.isModify());
			cbDelete.setSelected(arl.isDelete());
		}
		else
		{
			txtCode.setText("");
			txtDescription.setText("");
			cbAdd.setSelected(true);
			cbModify.setSelected(true);
			cbDelete.setSelected(true);
			// The cast expects the parent to be a JMaintainAccessRightsList and throws
			// ClassCastException for any other type. With a null parent the seeding below is
			// skipped.
			JMaintainAccessRightsList obj = (JMaintainAccessRightsList)this.getParentPresObj();
			if (obj != null && obj.getCmbDialog() != null)
			{
				// The parent's field list and the dialog selected in its combo box seed the blank
				// object.
				arl.setListArfl(obj.getListArfl());
				arl.setDialog((Dialogs)obj.getCmbDialog().getSelectedItem());
				txtDialog.setText(arl.getDialog().getCode());
			}
		}
		// The dialog field is display-only in every mode.
		txtDialog.setEditable(false);
		txtDialog.setEnabled(false);
		
		// Mode 3 locks the three allow checkboxes. Nothing else here disables them.
		if (this.getMode() == 3)
		{
			cbAdd.setEnabled(false);
			cbModify.setEnabled(false);
			cbDelete.setEnabled(false);
		}
		// The table model gets the dialog before populate runs. With no field list the table is
		// left as it was.
		if (arl != null && arl.getListArfl() != null)
		{
			((FieldsAndRightsTableModel)frTable.getTableModel()).setDlg(arl.getDialog());
			// In mode 1 every entry's access right is reset to 0 before the table shows the list.
			if (this.getMode() == 1)
			{
				ArrayList<AccessRightFieldLists> listArfl = arl.getListArfl();
				Iterator it = listArfl.iterator();
				while (it.hasNext())
				{
					AccessRightFieldLists arfl = (AccessRightFieldLists)it.next();
					arfl.setAccessRight(0);
				}
			}
			frTable.populate(arl.getListArfl());
        }
	}

	/**
	 * method inits the components of the window
	 */
	protected void initialize() {
		// The resource bundle is fetched again here, although the field initializer already loaded
		// it.
		res = ABSResourceBundle.getBundle("AccessRightsList_Res");
		
		// code field
		lblCode = new JLabel();
		lblCode.setText(res.getString("Code"));
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		// Code, description and dialog allow 10, 30 and 20 characters, and all three are marked
		// not-null.
		txtCode.setNoOfChars(10);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		lblCode.setLabelFor(txtCode);

		lblDescription = new JLabel();
		lblDescription.setText(res.getString("Description"));
		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDescription.setLabelFor(txtDescription);

		lblDialog = new JLabel();
		lblDialog.setText(res.getString("Dialog"));
		txtDialog = new JABSStringTextField();
		txtDialog.setNotNull(true);
		txtDialog.setNoOfChars(20);
		txtDialog.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblDialog.setLabelFor(txtDialog);
		
		// allow field
		lblAllow = new JLabel();
		lblAllow.setText(res.getString("Allow"));
		cbAdd = new JABSCheckBox();
		cbAdd.setText(res.getString("Add"));
		// Only the Add box starts out disabled; Modify and Delete stay enabled unless mode 3 or
		// read-only mode turns them off.
		cbAdd.setEnabled(false);
		cbModify = new JABSCheckBox();
		cbModify.setText(res.getString("Modify"));
		cbDelete = new JABSCheckBox();
		cbDelete.setText(res.getString("Delete"));

		// table 
		frTable = new FieldsAndRightsTable(this);
		// The table asks for 545 by 1000 pixels.
		frTable.setPreferredSize(new Dimension(545, 1000));
	}

	protected void jbInit() {
		initialize();

		ABSGridBagPanel panel = new ABSGridBagPanel();

		// Rows 1 to 4 hold the label in column 1, with each text field spanning columns 2 to 4.
		// The checkboxes take one column each, 2 to 4. Row 5 holds the table.
		int idx = 1;
		panel.addComponent(lblCode, idx, 1);
		panel.addComponent(txtCode, idx, 2, 3, 1);

		idx++;
		panel.addComponent(lblDescription, idx, 1);
		panel.addComponent(txtDescription, idx, 2, 3, 1);

		idx++;
		panel.addComponent(lblDialog, idx, 1);
		panel.addComponent(txtDialog, idx, 2, 3, 1);

		idx++;
		panel.addComponent(lblAllow, idx, 1);
		panel.addComponent(cbAdd, idx, 2, 1, 1);
		panel.addComponent(cbModify, idx, 3, 1, 1);
		panel.addComponent(cbDelete, idx, 4, 1, 1);

		idx++;
		panel.addFilledComponent(frTable, idx, 1, 10, 10, 1);

		this.setLayout(new java.awt.BorderLayout());
		this.add(panel, java.awt.BorderLayout.CENTER);
	}

	/**
	 * Disables the three text fields and the three checkboxes; the rights table is not changed
	 * here.
	 */
	protected void setReadOnly() {
		this.txtCode.setEnabled(false);
		this.txtCode.setEditable(false);
		this.txtDescription.setEnabled(false);
		this.txtDescription.setEditable(false);
		this.txtDialog.setEnabled(false);
		this.txtDialog.setEditable(false);		

		this.cbAdd.setEnabled(false);
		this.cbModify.setEnabled(false);
		this.cbDelete.setEnabled(false);
	}
	
}
