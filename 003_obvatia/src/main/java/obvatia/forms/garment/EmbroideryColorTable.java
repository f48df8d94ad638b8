/*
 * Shows a parent form's embroidery colours as a child grid, filled from a list passed to populate
 * rather than from a query, so getCollection returns null. Each deleted row is removed on the
 * server with a generic delete by id. The add and edit dialog builds a JEmbroideryColor for the
 * customer id set through setCustomerID. That id should be set before a dialog opens; otherwise 0
 * is passed.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.EmbroideryColor;
import obvatia.models.garment.EmbroideryColorTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EmbroideryColorTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
	private long customerID;

	public EmbroideryColorTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, false);
	}

	public EmbroideryColorTable(JABSPresentationObject parentDataEntryForm, boolean isReadOnly) {
		// Read-only and editable panels differ only in the option value passed to the base panel.
		super(false, isReadOnly? 96 : 111);
		setTitle(res.getString("embroideryColorTitle"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
    setParentPresentationObject(parentDataEntryForm);
	}

	public void populate(ArrayList data) {
		// The cast needs the model from initTableModel to be an ABSPOTableModel.
		ABSPOTableModel poChildTM = (ABSPOTableModel)tableModel;
		poChildTM.populate(data);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
			return null;
	}
	
	public void deleteRecord(long id) throws Exception {
   ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, EmbroideryColor.class);
  }

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new EmbroideryColorDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
	  return new EmbroideryColorTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 50));
		// Only model columns 0, 3 and 4 are shown; columns 1 and 2 stay hidden.
		tcm.addColumn(new TableColumn(3, 130));
		tcm.addColumn(new TableColumn(4, 475));
		return tcm;
	}
	
	public void setCustomerID(long customerID) {
  	this.customerID = customerID;
  }
	
	public long getCustomerID() {
  	return customerID;
  }
	
	private class EmbroideryColorDialog extends JDataEntryDialog
	{
		public EmbroideryColorDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("embroideryColorTitle"));
		}

		/**
		 * The method walks up the parent chain from this dialog's presentation object, and the
		 * result is whether the root is in mode 2. For example, a child in mode 2 under a root in
		 * mode 2 gives true. A child in mode 1 gives false at once, and no presentation object
		 * also gives false.
		 */
		public boolean isRootParentInModifyMode() {
			JABSPresentationObject presObj = getPresentationObject();
			// walk up to the root; any ancestor in mode 1 means not in modify mode
			while (presObj != null && presObj.getParentPresObj() != null) {
				if (presObj.getMode() == 1)
					return false;
				presObj = presObj.getParentPresObj();
			}
			if (presObj != null)
				return presObj.getMode() == 2;
			return false;
		}

		protected JABSPresentationObject createPresentationObject() {
			// The customer id is read at the moment the presentation object is created.
			return new JEmbroideryColor(getCustomerID());
		}
	}
}
