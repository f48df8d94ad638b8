/*
 * Lists the sorting import definitions of the current plant in a grid under a display-only plant
 * header, and edits single rows in a data entry dialog. getCollection always adds the current
 * plant's ID to the criteria, so every load is limited to that plant. deleteRecord removes a row
 * on the server by ID straight away. The dialog gets this grid's table model and shows a
 * JSortingImportDefinition form.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.SortingImportDefinition;
import obvatia.models.garment.SortingImportDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortingImportDefinitionTable extends JABSTablePanel {

	JLabel lblPlant;
    JABSRedisplayField txtPlant;
    
	/**
	 * createHeaderPanel loads its own local bundle instead of relying on this field.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("SortingDefinition_Res");
	/**
	 * Creates a new SortingImportDefinitionTable
	 */
	public SortingImportDefinitionTable(Frame f) {
		super(true, 111);
		res = ABSResourceBundle.getBundle("SortingDefinition_Res");
		populate();
	}

	public void setTitle(String title){
		// The title argument is ignored; the title and the inner label always come from the
		// bundle.
		super.setTitle(res.getString("titleSortingInfoImportDefinition"));
		setInnerFaddingLabelText(res.getString("lblSortingSystemLocations"));
	}
	
	protected void createHeaderPanel() {
    	headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ABSResourceBundle res = ABSResourceBundle.getBundle("SortingDefinition_Res");
        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Shows the code and name of the current business unit's plant, the same plant
        // getCollection filters by.
        txtPlant.setText(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        lblPlant.setLabelFor(txtPlant);
        headerPanel.add(lblPlant); headerPanel.add(txtPlant);
    }

	public Collection getCollection(SelectionCriteria conditions) throws Exception {

		// A null criteria object is replaced by an empty one so the plant condition can always be
		// added; a criteria object passed in is changed in place.
		if (conditions == null) conditions = new SelectionCriteria();
		conditions.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()) , 9);
		
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(conditions, SortingImportDefinition.class);
	}

	public void deleteRecord(long id) throws Exception {
		// Deletion goes to the server at once, unlike the sorting definition grids, which save in
		// bulk.
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, SortingImportDefinition.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SortingImportDefinitionDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new SortingImportDefinitionTableModel();
	}
	
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,190)); //Sorting Panel
		tcm.addColumn(new TableColumn(1,140)); //Sorting System
		tcm.addColumn(new TableColumn(2,140)); //Sorting Info
		tcm.addColumn(new TableColumn(3,160)); //Location Name
		return tcm;
	}

    private class SortingImportDefinitionDialog extends JDataEntryDialog{
    	public SortingImportDefinitionDialog(int accessLevel, IABSTableModel myModel) throws Exception{
			super(accessLevel, myModel, true);
			// The dialog title is fixed English text, not taken from the bundle.
			setTitleForm("Sorting Info Import Definition");	
        }
        
		protected JABSPresentationObject createPresentationObject() {
			return new JSortingImportDefinition();
		}
    }
}
