/*
 * Manages employees per plant: a header with a plant combo box and an "include all plants"
 * checkbox, a table of employees, an "only show active" filter and an email toolbar button.
 * Changing the plant or the include-all box runs checkSelections, which records the plant as the
 * parent object and repopulates. getCollection then builds criteria from the plant ID, the active
 * filter (checked against a fixed date) and the plant mode. Selecting a row enables the email
 * button only when that employee has an email address, and clicking it opens the default mail
 * client with that address.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.forms.EmailHelper;
import obvatia.models.plant.EmployeeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class EmployeeTable extends JABSTablePanel
{
	/**
	 * Has no initializer; it is assigned in createHeaderPanel or getButtonsToolBarOthers. The
	 * constructor reads it right after super(...), so one of those must have run before then.
	 */
	ABSResourceBundle res;
	
	private JCheckBox cbOnlyShowActive;
	private JLabel lblPlant;
	private PlantComboBox cmbPlant;
	private JABSCheckBox cmbIncludeAllPlants; 
	/**
	 * today is computed once when the panel is created, so the active filter keeps using that date
	 * for as long as the panel exists.
	 */
	private Calendar c = Calendar.getInstance();
	private Date today = HelperTools.util2SQLDate(c.getTime());
	/**
	 * Set by createHeaderPanel and checkSelections. It can be null after the combo selection is
	 * cleared.
	 */
	private Plant plant;	
	private JABSButton btnLaunchEmail;

	public EmployeeTable(JABSPresentationObject parent)
	{
		super(true, 127);
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());
		setTitleVisible(false);
		// Relies on res, cmbPlant and the other components already built during super(...).
		// btnLaunchEmail must also exist before addEventsOnComponents wires it.
		setTitle(res.getString("titleEmployees"));
		setParentObject(null);
		
		addEventsOnComponents();
	}
	
	/**
	 * Add is enabled only when the access level is 0 and a plant is selected. This overrides
	 * whatever the base toolbar decided.
	 */
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();

		btnAdd.setEnabled(getAccessLevel() == 0 && cmbPlant.getSelectedItem() != null);
	}
	
	/**
	 * Prints one header row with the current plant's code and name, read from the plant field.
	 */
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		header.add(new ABSPrintGridHeaderRow(
					res.getString("Plant"),plant.getCode(),plant.getName()));
		return header;
	}
	
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id,Employee.class);
	}	

	/**
	 * Returns null, so no rows, when plant is null or its ID is 0 or below. For a valid plant it
	 * first makes the plant the parent object, then adds conditions. Example: plant ID 12 with
	 * include-all unchecked gives plant_id with 12; with it checked, plantOrAllWorkspots with 12.
	 * With the active filter on, conditions on dateactive and dateinactive against today are added
	 * as well. Returns null if the server call fails.
	 */
	public Collection getCollection(SelectionCriteria sc)
	{
		if(plant == null){
			return null;
		}		
		SelectionCriteria employeeSc;
        if(sc==null)
        	employeeSc = new SelectionCriteria();
        else
        	employeeSc = (SelectionCriteria)sc.makeCopy();

        long plantID = 0;
        plantID = plant.getID();
        
		if (plantID <= 0) {
			return null;
		} else {
			getParentPresentationObject().setCurrentObject(plant);
			setParentObject(plant);			
		}
		
		if (cbOnlyShowActive.isSelected()) {
			employeeSc.addCondition("dateactive", 5, today, 9);
			employeeSc.addCondition("dateinactive", 4, today, 9);
		}
		
		if (cmbIncludeAllPlants.isSelected()) {
			employeeSc.addCondition("plantOrAllWorkspots", 1, Long.valueOf(plantID), 9);
		} else {
			employeeSc.addCondition("plant_id", 1, Long.valueOf(plantID), 9);
		}

		try {
			return ProxyAppServer.getInstance().getPlantMgr()
					.genericGetAll(employeeSc, Employee.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return null;
	}
	
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
    	return new EmployeeDialog(getAccessLevel(),tableModel);
    }
    
    protected IABSTableModel initTableModel() {
		return new EmployeeTableModel();
	}
       
    /**
     * Five columns, model indexes 0 to 4 in order, with widths 75, 200, 180, 70 and 60.
     */
    protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		TableColumn col = null;
		col = new TableColumn(0, 75);//Employee
		tcm.addColumn(col);
		col = new TableColumn(1, 200);
		tcm.addColumn(col);
		col = new TableColumn(2, 180);
		tcm.addColumn(col);
		col = new TableColumn(3, 70);
		tcm.addColumn(col);
		col = new TableColumn(4, 60);
		tcm.addColumn(col);
		return tcm;
	}

    /**
     * Unlike the per-function table, the active checkbox starts unselected here, so all employees
     * are listed until it is ticked.
     */
    protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("cbOnly_show_active"));
		addToolPanel.add(cbOnlyShowActive);
        cbOnlyShowActive.addItemListener(new OnlyActiveItemListener());
	}
    
    /**
     * Loads res first because the label, tooltip and checkbox text all need it. The action
     * listener is attached before setSelectedIndex(-1) clears the selection. When nothing ends up
     * selected, plant becomes new Plant(0) instead of null.
     */
    protected  void createHeaderPanel(){
        res = ABSResourceBundle.getBundle("Employee_Res");
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant_Text"));
		cmbPlant = PlantComboBox.createComboBox(false);
		cmbPlant.setNotNull(true);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbPlant.setABSToolTipText(res.getString("cmbPlant_ABSToolTipText"));
		lblPlant.setLabelFor(cmbPlant);
		cmbPlant.addActionListener(new PlantComboActionListener());
		cmbPlant.setSelectedIndex(-1);
		if (cmbPlant.getSelectedItem() == null) {
			plant = new Plant(0);
		} else {
			plant = (Plant) cmbPlant.getSelectedItem();
		}		
		
		cmbIncludeAllPlants=new JABSCheckBox();
		cmbIncludeAllPlants.setText(res.getString("cmbIncludeAllPlants"));
		cmbIncludeAllPlants.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				checkSelections();
			}
		});
		
		headerPanel.add(lblPlant);		
		headerPanel.add(cmbPlant);
		headerPanel.add(cmbIncludeAllPlants);
    }

	/**
	 * Copies the combo selection into plant. When a plant is chosen, it becomes the parent, the
	 * active checkbox is enabled only for access level 0, and the table reloads. With no
	 * selection, all rows are removed and plant stays null.
	 */
	private void checkSelections() {
		plant = (Plant) cmbPlant.getSelectedItem();
		if (plant != null){
			getParentPresentationObject().setCurrentObject(plant);
			setParentObject(plant);				
			cbOnlyShowActive.setEnabled(getAccessLevel() == 0);
			populateEmployeeTable();	
		} else {
			tableModel.removeAllRows();	
		}		
	}

	private void populateEmployeeTable() {
		populate(getCurrentSelectionCriteria());
	}
	
	/**
	 * Repopulates with the current combo plant, or clears the table if none is selected. Unlike
	 * checkSelections, it does not change the plant field.
	 */
	private class OnlyActiveItemListener implements ItemListener {		
		public OnlyActiveItemListener() {
			// NOP
		}

		public void itemStateChanged(ItemEvent ie) {
			if ((Plant) cmbPlant.getSelectedItem() != null){
				getParentPresentationObject().setCurrentObject((Plant) cmbPlant.getSelectedItem());
				setParentObject((Plant) cmbPlant.getSelectedItem());
				populateEmployeeTable();	
			} else {
				tableModel.removeAllRows();	
			}
		}
	}
	
	private class PlantComboActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			checkSelections();
		}
	}
	
	private class EmployeeDialog extends JDataEntryDialog
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
		
		public EmployeeDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleEmployee"));
		}
		
		protected JABSPresentationObject createPresentationObject() {
			return new JEmployee();
		}
	}


	/**
	 * Can run when res has not been set yet, so the bundle is loaded on demand. The email button
	 * starts disabled and is added after the superclass's buttons.
	 */
	@Override
	protected ArrayList<JABSButton> getButtonsToolBarOthers() {
		
		if (res == null) {
			res = ABSResourceBundle.getBundle("Employee_Res");
		}
		
		btnLaunchEmail = new JABSButton(true);
		btnLaunchEmail.setText(res.getString("btnEmail"));
		btnLaunchEmail.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/mailtoolbar.png"));
		btnLaunchEmail.setToolTipText(res.getString("btnEmail"));
		btnLaunchEmail.setEnabled(false);
		
		ArrayList<JABSButton> tbList = super.getButtonsToolBarOthers();
		tbList.add(btnLaunchEmail);
		
		return tbList;
	}
	
	/**
	 * Needs btnLaunchEmail and table to exist already, so it is called at the end of the
	 * constructor. The email action casts the selected object to Employee.
	 */
	private void addEventsOnComponents() {
		
		btnLaunchEmail.addActionListener((ev) -> EmailHelper.launchDefaultMail(((Employee)getSelectedObject()).getEmail()));
		table.getSelectionModel().addListSelectionListener((ev) -> onTableItemSelected());
		
	}
	
	/**
	 * The button is enabled only for a selected employee whose email is non-null and not empty.
	 * For example, an empty string keeps it disabled.
	 */
	private void onTableItemSelected() {
		
		Employee employee = (Employee)getSelectedObject();
		
		boolean isEmailFilled = employee != null && employee.getEmail() != null && employee.getEmail().length() > 0;
		btnLaunchEmail.setEnabled(isEmailFilled);
	}
}
