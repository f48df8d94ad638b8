/*
 * Edits one link between an invoice job and a business unit: the chosen unit, an e-mail address,
 * and whether the unit takes part in simulation and generation runs. The owning invoice job comes
 * from getParentObject and is written onto the record when the screen is mapped back. Create,
 * load, update and delete go through the billing manager's generic calls. In mode 1 the combo
 * offers only the business units not yet listed in the parent JInvoiceJob's BUIJTable, filtered
 * from a list of all units fetched once in initialize. The e-mail field is disabled whenever
 * neither run check box is ticked.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.plant.BusinessUnitComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class JInvoiceJobBusinessUnit extends JABSPresentationObject {

	private ABSResourceBundle res;

	protected ABSGridBagPanel panelMain;

	// 1st row
	protected JLabel lblInvoiceJob;

	// 2nd row
	protected JLabel lblBusinessUnit;

	// 3rd row
	protected JLabel lblEmailAddressPlant;

	// 4th row
	protected JLabel lblSendCheckList;

	// Components
	protected JABSCheckBox cbSimulationRun;
	protected JABSCheckBox cbGenerationRun;
	protected JABSRedisplayField txtInvoiceJob;
	protected BusinessUnitComboBox cmbBusinessUnit;
	/**
	 * All business units, fetched once in initialize; getCollectionAvailable filters this list
	 * instead of querying again.
	 */
	protected ArrayList initialCollectionAvailable;
	
	// Secondary components
	private transient GenericEmailAddressPanel emailAddressPanel;

	public JInvoiceJobBusinessUnit() {
		// The current object starts as a new InvoiceJobBusinessUnit; create persists whatever
		// object is current.
		setCurrentObject(new InvoiceJobBusinessUnit());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// genericCreate returns the new ID, which is written back onto the object so that later
		// store and remove calls address the saved record.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, InvoiceJobBusinessUnit.class);
		return po;
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(getCurrentObject().getID(), InvoiceJobBusinessUnit.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	protected void mapScreenToObject(PersistentObject po) {
		InvoiceJobBusinessUnit c = (InvoiceJobBusinessUnit) po;
		// The invoice job is taken from the parent object, not from a screen field; txtInvoiceJob
		// only displays it.
		c.setInvoiceJob((InvoiceJob) getParentObject());
		c.setBusinessUnit((BusinessUnit) cmbBusinessUnit.getSelectedItem());
		
		c.setEmailAddress(emailAddressPanel.getEmailAddress().trim());
		
		c.setSimulationRun(cbSimulationRun.isSelected());
		c.setGenerationRun(cbGenerationRun.isSelected());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null) {
			// No current object
			return;
		}
		InvoiceJobBusinessUnit c = (InvoiceJobBusinessUnit) po;
		InvoiceJob invoiceJob = (InvoiceJob) getParentObject();
		// In mode 1 the combo is enabled and refilled with the units still free, and each run box
		// is ticked only when the invoice job has the matching run frequency, ignoring the
		// object's own flags.
		if (getMode() == 1) {
			// Business Unit
			cmbBusinessUnit.setEnabled(true);
			((BusinessUnitComboModel) cmbBusinessUnit.getModel()).setDataArray(getCollectionAvailable());							
			// Simulation and generation run follow the invoice job's frequencies
			if (invoiceJob != null) {
				if (invoiceJob.getGenerationRunFrequency() == null) {
					cbGenerationRun.setSelected(false);
				}
				else {
					cbGenerationRun.setSelected(true);
				}
				if (invoiceJob.getSimulationRunFrequency() == null) {
					cbSimulationRun.setSelected(false);
				}
				else {
					cbSimulationRun.setSelected(true);
				}
			}
		}
		else {
			// In any other mode the business unit is fixed and the boxes show the flags stored on
			// the object.
			cmbBusinessUnit.setEnabled(false);
			
			cbSimulationRun.setSelected(c.isSimulationRun());
			cbGenerationRun.setSelected(c.isGenerationRun());
		}
		if (invoiceJob != null) {
			txtInvoiceJob.setText(invoiceJob.getCode(),(invoiceJob.getDescription()));
		}
		// Selection is applied after a mode-1 refill, so it picks from the updated model.
		cmbBusinessUnit.setSelectedItem(c.getBusinessUnit());
		
		emailAddressPanel.setEmailAddress(c.getEmailAddress());
		emailAddressPanel.enableBtnOpenEmailClient();
		
		// Enabled or not e-mail address
		if (!cbSimulationRun.isSelected() && !cbGenerationRun.isSelected()) {
			emailAddressPanel.getTxtEmailAddress().setEnabled(false);
		}
		else {
			emailAddressPanel.getTxtEmailAddress().setEnabled(getAccessLevel() == 0);
		}
		
	}

	protected boolean validateObject() {
		if (!super.validateObject()) {
			return false;
		}

		// Because && binds tighter than ||, this reads (neither box ticked) or (address filled):
		// with no run selected no address is required, otherwise isEmailAddressFilled decides.
		if (!cbGenerationRun.isSelected() && !cbSimulationRun.isSelected() || emailAddressPanel.isEmailAddressFilled(this)) {
			return true;
		} else {
			return false;
		}
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("InvoiceJob_Res");
		panelMain = new ABSGridBagPanel();

		// 1st row
		lblInvoiceJob = new JLabel(res.getString("lblInvoiceJob"));

		// 2nd row
		lblBusinessUnit = new JLabel(res.getString("lblBusinessUnit"));

		// 3rd row
		lblEmailAddressPlant = new JLabel(res.getString("lblEmailAddressPlant"));

		// 4th row
		lblSendCheckList = new JLabel(res.getString("lblSendCheckList"));
		
		// cbSimulationRun, cbGenerationRun
		cbSimulationRun = new JABSCheckBox(res.getString("cbSimulationRun"));
		// Unticking disables the address field only if the generation box is also clear; ticking
		// enables it without checking the access level. Either way the form is marked changed.
		cbSimulationRun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!cbSimulationRun.isSelected()) {
					if(!cbGenerationRun.isSelected())
						emailAddressPanel.getTxtEmailAddress().setEnabled(false);
				} 
				else {
					emailAddressPanel.getTxtEmailAddress().setEnabled(true);
				}	
				setSomethingChanged(true);
			}
		});
		cbGenerationRun = new JABSCheckBox(res.getString("cbGenerationRun"));
		// Same logic as the simulation listener with the two boxes swapped.
		cbGenerationRun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!cbGenerationRun.isSelected()) {
					if(!cbSimulationRun.isSelected())
						emailAddressPanel.getTxtEmailAddress().setEnabled(false);
				} 
				else {
					emailAddressPanel.getTxtEmailAddress().setEnabled(true);
				}	
				setSomethingChanged(true);
			}
		});
		
		// Components
		txtInvoiceJob = new JABSRedisplayField();
		txtInvoiceJob.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// Email address
		emailAddressPanel = new GenericEmailAddressPanel();
		lblEmailAddressPlant.setLabelFor(emailAddressPanel.getTxtEmailAddress());
		
		// Enabled or not e-mail address
		if (!cbSimulationRun.isSelected() && !cbGenerationRun.isSelected()) {
			emailAddressPanel.getTxtEmailAddress().setEnabled(false);
		}
		
		// Business unit
		cmbBusinessUnit = new BusinessUnitComboBox();
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbBusinessUnit.refresh();
		
		// Every later mode-1 mapping filters this same list, so units added elsewhere afterwards
		// do not appear.
		initialCollectionAvailable = getInitialCollectionAvailable();
	}

	protected void jbInit() {
		initialize();

		int line = 1;
		
		// 1st row
		// Invoice job
		panelMain.addComponent(lblInvoiceJob, line, 1);
		panelMain.addComponent(txtInvoiceJob, line, 2, 2, 1);
		
		// 2nd row
		line++;
		// Business unit
		panelMain.addComponent(lblBusinessUnit, line, 1);
		panelMain.addComponent(cmbBusinessUnit, line, 2, 2, 1);
		
		// 3rd row
		line++;
		// Email address
		panelMain.addComponent(lblEmailAddressPlant, line, 1);
		
		// The e-mail panel places its own components on this row, starting at column 2.
		emailAddressPanel.setComponentsOnPanel(panelMain, line, 2);
				
		// 4th row
		line++;
		panelMain.addComponent(lblSendCheckList, line, 1);
		panelMain.addComponent(cbSimulationRun, line, 2);
		panelMain.addComponent(cbGenerationRun, line, 3);

		// Main panel
		setLayout(new BorderLayout());
		add(panelMain, BorderLayout.NORTH);
	}
	
	public ArrayList getInitialCollectionAvailable() {
		ArrayList allData = new ArrayList();
	   	try {
			// On failure the stack trace is printed and the empty list created above is returned,
			// so the combo then offers no units.
			allData = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, BusinessUnit.class);
	   	}
		catch (Exception ex) {
			ex.printStackTrace();
		}
    	return allData;
	}

	public ArrayList getCollectionSelected() {
		ArrayList selectedArray = new ArrayList();        		
		// Gets the parent object (JInvoiceJob)
		JABSPresentationObject parentPresObj = getParentPresObj();
		// Collects the units already listed in the parent form's BUIJTable; the cast throws
		// ClassCastException if the parent is not a JInvoiceJob.
		Iterator it = ((JInvoiceJob) parentPresObj).BUIJTable.getTableModel().getDataArray().iterator();
		while (it.hasNext()) {
			InvoiceJobBusinessUnit ijbu = (InvoiceJobBusinessUnit) it.next();
			selectedArray.add(ijbu.getBusinessUnit());
		}
    	return selectedArray;
	}

	public ArrayList getCollectionAvailable() {
		ArrayList actualCollectionAvailable = new ArrayList();
		ArrayList collectionSelected = getCollectionSelected();
		Iterator it = this.initialCollectionAvailable.iterator();
		while (it.hasNext()) {
			PersistentObject po = (PersistentObject) it.next();
			// contains relies on equals. Example: with units A, B and C, and B already in the
			// table, the result is A and C.
			if (!collectionSelected.contains(po)) {
				actualCollectionAvailable.add(po);
			}
		}
    	return actualCollectionAvailable;
	}

}
