/*
 * Edits a sales area through a form with a code, a description in the current language, a plant
 * and employee picker pair, and a grid of descriptions in other languages. The constructor seeds a
 * new SalesArea as the current object. create, load, remove and store pass that object to the
 * customer manager on the application server. mapScreenToObject and mapObjectToScreen copy field
 * values to and from the object. jbInit calls initialize first because it lays out the components
 * that initialize builds, and picking a plant reloads the employee list for that plant.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JSalesArea extends JABSPresentationObject {

	private ABSResourceBundle res;

	protected JPanel panelMain;

	protected JLabel lblCode;

	protected JABSStringTextField txtCode;

	protected JLabel lblPlant;

	protected PlantComboBox cmbPlant;

	protected JLabel lblEmployee;

	protected EmployeeComboBox cmbEmployee;

	protected JLabel lblDescription;

	protected JABSDescriptionField txtDescription;

	protected JABSDescriptionsGrid descriptionsGrid;

	public JSalesArea() {
		super();
		setCurrentObject(new SalesArea());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by genericCreate is written back into the object, so later store and
		// remove calls address the new record.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, SalesArea.class);
		return po;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
		// Deletes by the current object's ID and class, so the object must have been created or
		// loaded beforehand.
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), SalesArea.class);
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		SalesArea sa = (SalesArea) getCurrentObject();
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		SalesArea sa = (SalesArea) po;

		sa.setCode(txtCode.getText());

		Employee empl = new Employee();
		empl = (Employee) cmbEmployee.getSelectedItem();
		// Only the employee is stored on the area; the plant combo is not mapped, because
		// mapObjectToScreen reaches the plant through the employee.
		sa.setResponsibleEmployee(empl);

		// Foreign-language descriptions from the grid are set first, then the current-language
		// description from the field is added, so the area holds both.
		sa.setAllDescriptions(descriptionsGrid.getAllDescriptions());
		sa.addDescription(txtDescription.getDescriptionObject());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		SalesArea sa = (SalesArea) po;

		txtCode.setText(sa.getCode());

		try {
			// The plant is selected before the employee so that the plant listener reloads the
			// employee list first, and the employee can then be found in it.
			cmbPlant.setSelectedItem(sa.getResponsibleEmployee().getPlant());
			cmbEmployee.setSelectedItem(sa.getResponsibleEmployee());
		} catch (NullPointerException e) {
			// An area with no responsible employee makes getResponsibleEmployee() return null and
			// the chained call throw. Both combos are then cleared, and the employee editor text
			// is emptied so no name from an earlier record stays visible.
			cmbPlant.setSelectedIndex(-1);
			cmbEmployee.setSelectedIndex(-1);
			((JTextField) cmbEmployee.getEditor().getEditorComponent()).setText("");

		}

		// This mirrors mapScreenToObject: the current-language description goes to the field, and
		// all other languages go to the grid.
		txtDescription.setDescriptionObject(sa.getDescription(ABSSettings.getCurrentLanguage()));
		ArrayList foreignDesc = (ArrayList) sa.getForeignDescriptions(ABSSettings.getCurrentLanguage());
		descriptionsGrid.setAllDescriptions(foreignDesc);

	}

	public JComponent getFocusedComponent(int mode) {
		// Mode 2 puts focus on the description field; every other mode puts it on the code.
		switch (mode) {
			case 2:
				return txtDescription;
			default:
				return txtCode;
		}

	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("SalesArea_Res");

		// lblCode
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode"));

		// txtCode
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		// The code is required, limited to 6 characters and forced to upper case.
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(obvatia.swing.ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);

		// lblEmployee
		lblEmployee = new JLabel();
		lblEmployee.setText(res.getString("lblEmployee"));

		// cmbEmployee
		cmbEmployee = EmployeeComboBox.createComboBox();
		cmbEmployee.setNotNull(true);
		cmbEmployee.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		lblEmployee.setLabelFor(cmbEmployee);


		// lblPlant
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant"));

		// cmbPlant
		cmbPlant = PlantComboBox.createComboBox(false);
		cmbPlant.setNotNull(true);
		cmbPlant.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		lblPlant.setLabelFor(cmbPlant);

		// Only SELECTED events refresh the employees, so the DESELECTED event for the previously
		// chosen plant does not trigger a second reload.
		cmbPlant.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					cmbEmployee.refresh((Plant) cmbPlant.getSelectedItem());

			}
		});

		// The listener is attached before this first fill of the plant list, so if the fill
		// selects a plant, the employee list follows it.
		cmbPlant.refresh(null);


		// lblDescription
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription"));

		// txtDescription
		txtDescription = new JABSDescriptionField();
		txtDescription.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);

		// descriptionsGrid
		descriptionsGrid = new JABSDescriptionsGrid();
	}

	protected void jbInit() {
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addComponent(txtDescription, 2, 2);
		gridBagPanel.addComponent(lblPlant, 3, 1);
		gridBagPanel.addComponent(cmbPlant, 3, 2);
		gridBagPanel.addComponent(lblEmployee, 4, 1);
		gridBagPanel.addComponent(cmbEmployee, 4, 2);

		// The foreign-description grid is shown only when more than one language is configured. It
		// is still created in every case, and mapScreenToObject reads it either way.
		if ((ABSSettings.getAllConfiguredLanguages()).size() > 1) {
			gridBagPanel.addFilledComponent(descriptionsGrid, 5, 1, 2, 7, GridBagConstraints.BOTH);
		}

		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.CENTER);

	}
}
