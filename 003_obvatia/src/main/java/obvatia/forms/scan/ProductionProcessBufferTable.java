/*
 * Shows production process buffers for one plant chosen in a combo box in the header, and opens a
 * data entry dialog to edit them. The combo's action listener compares the selected plant's ID
 * with prevPlantID, reloads through populate when they differ, and then records the new ID.
 * getCollection turns that same selection into a plant_id condition for the scan manager. With no
 * plant chosen, the table is emptied, Add is disabled and getCollection returns an empty list
 * without calling the server.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.scan.ProductionProcessBufferTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductionProcessBufferTable extends JABSTablePanel {

	/**
	 * Assigned only in createHeaderPanel, with no initializer, yet read by the constructor and by
	 * the inner dialog, so that method must have run before either of them uses it.
	 */
	private transient ABSResourceBundle res;

	private JLabel lblPlant;
	private PlantComboBox cmbPlant;

	/**
	 * ID of the plant selected at the end of the last combo event, or -1 when none was selected;
	 * checkPlantChanged compares against it so picking the same plant again does not reload.
	 */
	private long prevPlantID;

	public ProductionProcessBufferTable(Frame f) {
		super(true, 119);
		setTitle(res.getString("titleProductionProcessBuffers"));
		populate();
	}
	
	private void setPrevPlantID(){
		if (cmbPlant == null || cmbPlant.getSelectedItem() == null) {
			prevPlantID = -1;
			return;
		}
		prevPlantID = ((Plant) cmbPlant.getSelectedItem()).getID();
	}

	/**
	 * Returns true only when a plant is selected and its ID differs from prevPlantID, and in that
	 * case first makes that plant the parent object; with prevPlantID 7, picking the plant with ID
	 * 7 again gives false and picking ID 9 gives true.
	 */
	private boolean checkPlantChanged() {
		if (cmbPlant == null || cmbPlant.getSelectedItem() == null) {
			return false;
		}
		if (prevPlantID != ((Plant) cmbPlant.getSelectedItem()).getID()) {
			setParentObject((Plant) cmbPlant.getSelectedItem());
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void createHeaderPanel() {
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		res = ABSResourceBundle.getBundle("ProductionProcessBuffer_Res");

		// start view parent filtering objects
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant_Text"));
		cmbPlant = PlantComboBox.createEmptyComboBox();
		cmbPlant.refreshForSystemUserExceptPlant(-1L);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The change check must run before setPrevPlantID below, because that call
				// overwrites the ID it compares against and a change would never be seen.
				if (checkPlantChanged()) {
					populate();
				}
				if (cmbPlant.getSelectedItem() == null) {
					clearTable();
					btnAdd.setEnabled(false);
				} else {
					// Add is enabled only at access level 0, and only while a plant is selected.
					btnAdd.setEnabled(getAccessLevel() == 0);
				}
				setPrevPlantID();
			}
		});
		cmbPlant.setNotNull(true);
		lblPlant.setLabelFor(cmbPlant);

		// When only one plant is available it is selected and the combo is locked; otherwise the
		// current business unit's plant is preselected.
		if (cmbPlant.getModel().getSize() == 1) {
			cmbPlant.setSelectedIndex(0);
			cmbPlant.setEnabled(false);
		} else {
			cmbPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
		}
		// end view parent filtering objects
		
		headerPanel.add(lblPlant);
		headerPanel.add(cmbPlant);
	}

	@SuppressWarnings("unchecked")
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		 // A null criteria object is replaced so the plant condition can still be added to it.
		 if (conditions == null) {
			conditions = new SelectionCriteria();
		}
		if (cmbPlant != null && cmbPlant.getSelectedItem() != null) {
			// Keeps the parent object in step with the plant whose rows are being fetched.
			setParentObject((Plant)cmbPlant.getSelectedItem());
			conditions.addCondition("plant_id", 1, Long.valueOf(
					((Plant) cmbPlant.getSelectedItem()).getID()), 9);
		} else {
			return Collections.EMPTY_LIST;
		}
		return ProxyAppServer.getInstance().getScanMgr().genericGetAll(conditions, ProductionProcessBuffer.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getScanMgr().genericDelete(id, ProductionProcessBuffer.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ProductionProcessBufferDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ProductionProcessBufferTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Six columns, model indexes 0 to 5, each with its own initial width.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 135));
		tcm.addColumn(new TableColumn(1, 85));
		tcm.addColumn(new TableColumn(2, 120));
		tcm.addColumn(new TableColumn(3, 85));
		tcm.addColumn(new TableColumn(4, 109));
		tcm.addColumn(new TableColumn(5, 158));
		return tcm;
	}

	// inner classes
	private class ProductionProcessBufferDialog extends JDataEntryDialog {
		/**
		 * Edit dialog that takes its title from the outer table's res and uses
		 * JProductionProcessBuffer as its entry form.
		 */
		public ProductionProcessBufferDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleProductionProcessBuffer"));
		}

		protected JABSPresentationObjectGeneric<ProductionProcessBuffer> createPresentationObject() {
			return new JProductionProcessBuffer();
		}
	}
	// end inner classes

}
