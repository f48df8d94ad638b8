/*
 * Read-only panel listing the modules licensed for the plant chosen in the tool panel's combo box.
 * Choosing a plant fires actionPerformed, which repopulates. getCollection reads that plant's
 * modules from the application access manager and removes any ENTERPRISE entry. The delete and
 * data-entry hooks do nothing, and the constructor's populate() performs the first load.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.Module;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.applicationaccess.ModuleTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ModuleTable extends JABSTablePanel implements ActionListener
{
	/**
	 * The field has no initialiser, so a bundle assigned while the superclass constructor runs is
	 * not reset afterwards. Both methods that use it load it only when it is still null.
	 */
	private transient ABSResourceBundle res;
	
	private JLabel lblPlant;
	private PlantComboBox cmbPlant;

	
	public ModuleTable()
	{
		super(false, 64);
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("LicenseInfo_Res");
		}
		
		setTitle(res.getString("titleModule_Licenses"));
		
		populate();
	}

	
	@Override
	protected void createAddToolPanel()
	{
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("LicenseInfo_Res");
		}

		addToolPanel = new JPanel();

		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant_Text"));

		cmbPlant = PlantComboBox.createComboBox(false);
		cmbPlant.addActionListener(this);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPlant.setLabelFor(cmbPlant);
		addToolPanel.add(lblPlant);
		addToolPanel.add(cmbPlant);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		this.populate();
		
	}
	
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		List<Module> data = null;
		try
		{
			// With no plant selected, null is returned instead of a list.
			if (cmbPlant.getSelectedIndex() < 0)
			{
				return null;
			}
			// The selected item is cast to Plant, so the combo box must hold Plant objects.
			long plant_id = ((Plant) cmbPlant.getSelectedItem()).getID();
			List<Module> list = ProxyAppServer.getInstance()
					.getApplicationAccessMgr().getModulesPerPlant(plant_id);

			data = list;
			// the ENTERPRISE module is not listed among the plant licenses
			
			if (data != null && data.size() > 0) {
				Iterator<Module> it = data.iterator();
				// Removal goes through the iterator so the list can change during the loop without
				// a ConcurrentModificationException. The list returned by the manager is edited in
				// place.
				while (it.hasNext()) {
					Module m = it.next();
					if (m != null && "ENTERPRISE".equals(m.getCode())) {
						it.remove();
					}
				}
			}
		} 
		catch (Exception e)
		{
			// Errors are reported through ExceptionHandler, and the method returns null instead of
			// throwing.
			ExceptionHandler.handle(e);
			data = null;
		}
		
		return data;
	}
	
	@Override
	public void deleteRecord(long id) throws Exception
	{
		// no modifications allowed
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// no modifications allowed
		return null;
	}
	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new ModuleTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 120));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 270));
		tcm.addColumn(new TableColumn(3, 70));
		tcm.addColumn(new TableColumn(4, 110));

		return tcm;
	}
}
