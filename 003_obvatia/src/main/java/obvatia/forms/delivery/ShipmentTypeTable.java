/*
 * A table panel that lists shipment types through the delivery manager's generic access, with a
 * tool-panel checkbox that limits the list to active records. Each toggle of the checkbox runs
 * populate again, which calls getCollection with the checkbox's current state. Records are edited
 * through the inner ShipmentTypeDialog, which shows a JShipmentType, and are deleted by id through
 * genericDelete.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.ShipmentType;
import obvatia.models.delivery.ShipmentTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ShipmentTypeTable extends JABSTablePanel {

	/**
	 * The field initializer loads the bundle before the constructor's setTitle uses it.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentType_Res");
	
	JABSCheckBox cbActiveOnly;
	
	public ShipmentTypeTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("titleShipmentTypes"));
		// getCollection reads cbActiveOnly, so createAddToolPanel must already have created it
		// when this populate runs.
		populate();
	}
	
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// A null criteria object is replaced with an empty one, so the active condition can always
		// be added.
		if(conditions == null ) conditions = new SelectionCriteria();
		if(cbActiveOnly.isSelected()) {
			// The active condition is added only when the box is checked; unchecked, every
			// shipment type is returned.
			conditions.addCondition("active", 1, "Y", 9);
		}
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(conditions, ShipmentType.class);
	}
	
	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(id, ShipmentType.class);		
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ShipmentTypeDialog(getAccessLevel(),tableModel);
	}	
	
	//<editor-fold defaultstate="collapsed" desc="ShipmentTypeDialog Class">	
	public class ShipmentTypeDialog extends JDataEntryDialog {

		public ShipmentTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleShipmentType"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JShipmentType();
		}		
	}
	
	@Override
	protected void createAddToolPanel() {
		// res is assigned here as well, so the checkbox text does not depend on the field
		// initializer having already run.
		res = ABSResourceBundle.getBundle("ShipmentType_Res");
						
		cbActiveOnly = new JABSCheckBox();
		cbActiveOnly.setText(res.getString("cbShowActiveOnly"));
		// Checked by default, so the first load shows only active shipment types.
		cbActiveOnly.setSelected(true);
		cbActiveOnly.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				populate();
			}
		});

		addToolPanel = new JPanel();
		addToolPanel.add(cbActiveOnly);
	}	

	@Override
	protected IABSTableModel initTableModel() {
		return new ShipmentTypeTableModel();
	}	

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The four columns map to model indices 0 to 3, and model column 1 gets the widest width.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
	
		return tcm;
	}

	@Override
	protected void configureTable() {}	
	//</editor-fold>
}
