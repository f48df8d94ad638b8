/*
 * Shared base for the delivery-lot monitor tables. Each subclass picks a status in
 * neededDeliveryLoadStatus; getCollection then takes the parent JDeliveryLotMonitor's current
 * selection, stamps that status into it and loads the matching delivery loads from the scan
 * manager. The modify button is relabelled as a view-details action that opens a
 * DeliveryLotDetailsDialog over the table model. Subclasses add their own toolbar buttons by
 * overriding getButtonsToolBarSpecial and calling this version first.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.dto.scan.DTODeliveryLotMonitor;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class DeliveryLotMonitorGenericTable extends JABSTablePanel
{
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryLotMonitorTable_Res");
	/**
	 * Status sent to the server when loading; 1 here, and subclasses overwrite it in their
	 * constructors after super() returns.
	 */
	protected int neededDeliveryLoadStatus = 1;
	
	public DeliveryLotMonitorGenericTable(JABSPresentationObject parentDataEntryForm)
	{
		super(true, 98);
		
		setTitle(res.getString("titleDeliveryLotMonitorTable"));
		
		// The parent is stored so getCollection can cast it to JDeliveryLotMonitor.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
	}
	
	@Override
	protected ArrayList<JABSButton> getButtonsToolBarSpecial()
	{
		// Field initialisers run only after the superclass constructor returns, so if that
		// constructor calls this method res is still null; the bundle is then loaded on demand.
		if (res == null)
			res = ABSResourceBundle.getBundle("DeliveryLotMonitorTable_Res");
		
		if (btnModify != null)
		{
			btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			btnModify.setText(res.getString("btnViewDetails"));
			btnModify.setToolTipText(res.getString("btnViewDetails_ToolTipText"));
			
			if (ABSSettings.isShowToolbarText())
				btnModify.setABSText();
		}
		
		// The base adds no buttons of its own and only relabels the modify button; subclasses
		// ignore this null result.
		return null;
	}
	
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		int index = 0;
		
		// Four columns of width 200, model indexes 0 to 3.
		tcm.addColumn(new TableColumn(index++, 200));
		tcm.addColumn(new TableColumn(index++, 200));
		tcm.addColumn(new TableColumn(index++, 200));
		tcm.addColumn(new TableColumn(index++, 200));
		
		return tcm;
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new DeliveryLotDetailsDialog(getAccessLevel(), tableModel);
	}
	
	@Override
	public Collection<DeliveryLoad> getCollection(SelectionCriteria conditions) throws Exception
	{
		DTODeliveryLotMonitor dtoDeliveryLotMonitor = ((JDeliveryLotMonitor) getParentPresentationObject()).getSelectionsForLoadingRecords();
		// If the parent has no selection there is nothing to load, and null is returned instead of
		// an empty collection.
		if (dtoDeliveryLotMonitor == null)
			return null;

		// Stamping the subclass status makes each table receive only the loads in its own state.
		dtoDeliveryLotMonitor.setStatus(neededDeliveryLoadStatus);
		return ProxyAppServer.getInstance().getScanMgr().getDeliveryLotList(dtoDeliveryLotMonitor);
	}
	
	@Override
	public void deleteRecord(long id) throws Exception
	{ }
	
	public class DeliveryLotDetailsDialog extends JDataEntryDialog
	{
		public DeliveryLotDetailsDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);

			// The outer table's bundle supplies the dialog title.
			setTitleForm(DeliveryLotMonitorGenericTable.this.res.getString("titleDeliveryLotDetails"));
		}
		
		@Override
		protected JABSPresentationObject createPresentationObject()
		{
			return new JDeliveryLotDetails();
		}
	}
}
