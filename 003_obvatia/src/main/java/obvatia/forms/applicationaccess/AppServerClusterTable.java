/*
 * The main grid of application server clusters, filtered by a cluster-type combo in its header.
 * setDefaults chooses the functional type when the server reports the new scheduling mechanism.
 * Otherwise it chooses physical and hides the functional option, then loads rows. Each combo
 * change sets clusterType and repopulates, and getCollection adds clusterType as a TYPE condition.
 * refreshToolbar allows adding and deleting only for functional clusters. Add and modify open an
 * AppServerClusterDialog backed by JAppServerClusterDetails, after closing any dialog still open.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.models.applicationaccess.AppServerClusterTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AppServerClusterTable extends JABSTablePanel
{
	/**
	 * If createHeaderPanel runs before this initializer, for example from the superclass
	 * constructor, res is still null there. That is why createHeaderPanel loads the bundle itself
	 * when needed.
	 */
	private transient ABSResourceBundle res  = ABSResourceBundle.getBundle("AppServerCluster_Res");
	/**
	 * Stays -1 until setDefaults or the combo sets a type.
	 */
	private int clusterType = -1;
	private JLabel lblClusterType;
	private JABSOptionsComboBox cmbClusterType;

	public AppServerClusterTable(JABSPresentationObject parentDataEntryForm)
	{
		super(true, 103);
		setTitle(res.getString("titleAppServerClusters"));		
		setOneFaddingLabel();
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		// setDefaults uses cmbClusterType, so the header panel must already exist when this line
		// runs.
		setDefaults();
	}

	/**
	 * This method sets up default values of form controls  
	 */
	public void setDefaults()
	{
		if (!ProxyAppServer.getInstance().getAppServerMgr().isNewSchedulingMechanism())
		{
			cmbClusterType.setOptionVisible(AppServerCluster.FUNCTIONAL_AS_CLUSTER, false);
			clusterType = AppServerCluster.PHYSICAL_AS_CLUSTER;
		}
		else
		{
			cmbClusterType.setOptionVisible(AppServerCluster.FUNCTIONAL_AS_CLUSTER, true);
			clusterType = AppServerCluster.FUNCTIONAL_AS_CLUSTER;
		}
		// The combo selection and clusterType start out equal, and populate then loads rows for
		// that type.
		cmbClusterType.setSelectedOption(clusterType);
		populate();
	}

	@Override
	protected void createHeaderPanel()
	{
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("AppServerCluster_Res");
		}
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lblClusterType = new JLabel();
		lblClusterType.setText(res.getString("lblClusterType_Text"));
		cmbClusterType = (new ClusterTypeBBtnGroup()).createComboBox();
		cmbClusterType.setNotNull(true);
		cmbClusterType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Swing calls this for the deselected item and for the selected one. Each call reads the
		// current selection, so both calls end on the same type.
		cmbClusterType.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				setClusterType(cmbClusterType.getSelectedOption());
				populate();
			}
		});
		headerPanel.add(lblClusterType);
		headerPanel.add(cmbClusterType);
	}

	@Override
	protected void refreshToolbar()
	{
		// Each button changes only when its bit in currentConfig is set (1 add, 2 modify, 4
		// delete). Modify needs at least one row. Add and Delete also need the functional type, so
		// physical clusters can only be viewed and modified.
		boolean fullAccess = getAccessLevel() == 0;
		boolean gridFilled = tableModel.getRowCount() != 0;

		if ((currentConfig & 1) != 0)
		{
			btnAdd.setEnabled(fullAccess && clusterType == AppServerCluster.FUNCTIONAL_AS_CLUSTER);
		}

		if ((currentConfig & 2) != 0)
		{
			btnModify.setEnabled(fullAccess && gridFilled);
		}

		if ((currentConfig & 4) != 0)
		{
			btnDelete.setEnabled(fullAccess && gridFilled && clusterType == AppServerCluster.FUNCTIONAL_AS_CLUSTER);
		}
	}
  	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new AppServerClusterTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,90));
		tcm.addColumn(new TableColumn(1,200));
		tcm.addColumn(new TableColumn(2,100));
		tcm.addColumn(new TableColumn(3,150));
		tcm.addColumn(new TableColumn(4,150));
		tcm.addColumn(new TableColumn(5,150));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// A null criteria is replaced with a new one. A criteria passed in is changed in place by
		// the added TYPE condition.
		if (sc == null)
			sc = new SelectionCriteria();
		sc.addCondition("TYPE", 1, Integer.valueOf(clusterType), 9);
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, AppServerCluster.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, AppServerCluster.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		// The dialog is given this grid's table model.
		return new AppServerClusterDialog(getAccessLevel(), tableModel);
	}
	
	private class AppServerClusterDialog extends JDataEntryDialog
	{
		public AppServerClusterDialog(int accessLevel, IABSTableModel myModel) throws Exception 
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleAppServerCluster"));
		}
	
		@Override
		protected JABSPresentationObjectGeneric<AppServerCluster> createPresentationObject()
		{
			return new JAppServerClusterDetails();
		}
	}
	
	/**
	 * Closes a previously opened dialog before opening a new one; 
	 * does nothing if that dialog refuses to close
	 * @param mode
	 * @throws Exception
	 */
	@Override
	protected void openDialog(int mode) throws Exception
	{
		if(dataEntryDialog != null)
		{
			if(!dataEntryDialog.actionDestroy())
				return;
			// Clearing the field means super.openDialog finds no dialog left over from before.
			dataEntryDialog = null;
		}
		super.openDialog(mode);
	}
	
	/**
	 * The method is called when dialog is closed
	 */
	@Override
	public void dialogClosed()
	{
		super.dialogClosed();
		// The row count may have changed while the dialog was open, so Modify and Delete are
		// recomputed.
		refreshToolbar();
	}

	/**
	 * Only records the type. The grid follows it only after populate, as in the combo listener.
	 */
	public void setClusterType(int type)
	{
		clusterType = type;
	}
	
	private class ClusterTypeBBtnGroup extends ABSRBBtnGroupModel
	{
		public ClusterTypeBBtnGroup()
		{
			// Two options, functional first. The labels come from res, which createHeaderPanel
			// makes sure is loaded before building this group.
			optionValues = new int[2];
			optionText   = new String[2];
			
			optionValues[0] = AppServerCluster.FUNCTIONAL_AS_CLUSTER;
			optionText[0]   = res.getString("cmbFunctional");
			
			optionValues[1] = AppServerCluster.PHYSICAL_AS_CLUSTER;
			optionText[1]   = res.getString("cmbPhysical");
		}
	}
}
