/*
 * Shows the order deadlines of one plant in a table panel, with a plant combo box in the header
 * that picks which plant's records are loaded. When the user picks a plant whose ID differs from
 * prevPlantID, that plant becomes the parent object and populate reloads rows through
 * getCollection, which filters the server query by the plant's ID. Each change of table selection
 * asks the server for the plant's delivery days and enables Add and Duplicate only when there are
 * some. Records are deleted by ID and edited in a dialog that shows a JOrderDeadLine form.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.OrderDeadLine;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.delivery.OrderDeadLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OrderDeadLineTable extends JABSTablePanel
	implements ListSelectionListener {
	
	ABSResourceBundle res;
	JLabel lblPlant;
	PlantComboBox cmbPlant;
	/**
	 * ID of the plant the combo listener last handled, or -1 when nothing was selected;
	 * checkPlantChanged compares against it so that re-selecting the same plant does not reload
	 * the table.
	 */
	long prevPlantID;	
	
	public OrderDeadLineTable(Frame f) {
		
		super(true, 127);

		// Every selection change runs valueChanged, which re-evaluates the Add and Duplicate
		// buttons.
		table.getSelectionModel().addListSelectionListener(this);
		table.setSortingAllowed(false);
		populate();
	}
	
	public void setTitle(String title)
	{
		// Both the panel title and the inner label come from the bundle key, whatever title is
		// passed; res must already be loaded by createHeaderPanel.
		super.setTitle(res.getString("titleOrderDeadLine"));
		setInnerFaddingLabelText(res.getString("titleOrderDeadLine"));
}
	
	private void setPrevPlantID() {
		if (cmbPlant != null && cmbPlant.getSelectedItem() != null){
			prevPlantID = ((Plant)cmbPlant.getSelectedItem()).getID();
		}
		else {
			prevPlantID = -1;
		}
	}
	
	/**
	 * Gives true, and makes the selected plant the parent, only when a plant is selected and its
	 * ID differs from prevPlantID; for example, with prevPlantID 5, selecting plant 7 gives true,
	 * and selecting 7 again gives false.
	 */
	private boolean checkPlantChanged() {
		if (cmbPlant != null && cmbPlant.getSelectedItem() != null && 
				prevPlantID != ((Plant)cmbPlant.getSelectedItem()).getID() ){
			
			setParentObject((Plant)cmbPlant.getSelectedItem());
			return true;
		}
		else {
			return false;
		}
	}
	
	protected void createHeaderPanel() {
		
		res = ABSResourceBundle.getBundle("OrderDeadLine_Res");
		
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant"));
		cmbPlant = PlantComboBox.createEmptyComboBox();
		cmbPlant.refreshForSystemUserExceptPlant(-1);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbPlant.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// Order matters: the new selection is compared with the old ID before the old ID
				// is overwritten; if the two steps were swapped, no change would ever be seen.
				if (checkPlantChanged())
					populate();
				setPrevPlantID();
			}
		});
		cmbPlant.setNotNull(true);
		lblPlant.setLabelFor(cmbPlant);
		// With a single plant, that plant is selected and the box is locked; otherwise the current
		// business unit's plant is preselected.
		if (cmbPlant.getModel().getSize() == 1 ) {
			cmbPlant.setSelectedIndex(0);
			cmbPlant.setEnabled(false);
		}
		else {
			cmbPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
		}

		headerPanel.add(lblPlant);
		headerPanel.add(cmbPlant);
}

	
	/**
	 * A null criteria is replaced by an empty one. When a plant is selected, it also becomes the
	 * parent object and a plant condition with its ID is added. With no selection, every
	 * OrderDeadLine record the generic load returns is shown.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
   		if (conditions == null)
   			conditions = new SelectionCriteria();
   		if (cmbPlant != null && cmbPlant.getSelectedItem() != null) {
   			setParentObject((Plant)cmbPlant.getSelectedItem());
   	   		conditions.addCondition("plant", 1, ((Plant)cmbPlant.getSelectedItem()).getID(), 9);
   		}
	    return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(conditions, OrderDeadLine.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(id, OrderDeadLine.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception { 	   	
		return new OrderDeadLineDialog(getAccessLevel(), tableModel);
		
	}

	protected IABSTableModel initTableModel() {
		return new OrderDeadLineTableModel();
	}
	
	/**
	 * Helper method for table column model creation.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Three columns for model columns 0 to 2, with widths of 180, 180 and 90.
		tcm.addColumn(new TableColumn(0, 180));
		tcm.addColumn(new TableColumn(1, 180));
		tcm.addColumn(new TableColumn(2, 90));
	    return tcm;
	}
		
	public void valueChanged(ListSelectionEvent e){
		refreshButtons();
	}

	// If we have no DeliveryDays we have to set btnAdd and btnDuplicate to false
	private void refreshButtons() {
		List<Day>deliveryDays = null;
		try {
			// With no selected plant, or when the server call fails and is handled, deliveryDays
			// stays null and both buttons end up disabled.
			if (cmbPlant != null && cmbPlant.getSelectedItem() != null) {
				deliveryDays = ProxyAppServer.getInstance().getCustomerMgr().
						getDeliveryDaysForOrderDeadLine(((Plant)cmbPlant.getSelectedItem()).getID());
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		if (deliveryDays != null && deliveryDays.size() > 0 ) {
			btnAdd.setEnabled(true);
			btnDuplicate.setEnabled(true);
		}
		else {
			btnAdd.setEnabled(false);
			btnDuplicate.setEnabled(false);
		}
	}
	
	
/**
 * Inner class for creating dataEntryFrom.
	 */
	private class OrderDeadLineDialog extends JDataEntryDialog {
		/**
		 * The dialog title comes from the shared resource bundle of the enclosing table.
		 */
		public OrderDeadLineDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleOrderDeadLine_txt"));
		}
		/**
		 * Supplies the form that the dialog shows for one order deadline.
		 */
		protected JABSPresentationObject createPresentationObject() {
			return new JOrderDeadLine();
		}
	}
}
