/*
 * Lists delivery loads with status 3 in six columns. When the workstation settings enable
 * strap-label printing, it adds a reprint button that stays disabled until the selected row's load
 * has status 4. Reprinting fetches the load's details from the scan manager, looks up the route ID
 * from the first detail and hands both to a PrintStrapLabelThread. A selection listener registered
 * in the constructor keeps the button's enabled state in step with the table selection.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.scan.DeliveryLotMonitorOutscanedTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DeliveryLotMonitorOutscanedTable extends DeliveryLotMonitorGenericTable
{
	private JABSButton btnReprintStrapLabels;

	public DeliveryLotMonitorOutscanedTable(JABSPresentationObject parentDataEntryForm)
	{
		super(parentDataEntryForm);
		
		// Set after super() returns; getCollection reads it when the table loads.
		neededDeliveryLoadStatus = 3;

		// Each selection change re-evaluates whether reprinting is allowed.
		getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				actionSelectionChanged();
			}
		});
	}
	
	@Override
	protected ArrayList<JABSButton> getButtonsToolBarSpecial()
	{
		super.getButtonsToolBarSpecial();
		
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
		
		// The setting is read again in actionSelectionChanged, and the button exists only if the
		// setting was true when the toolbar was built.
		if (ABSSettings.getWorkstationSettings().isPrintStrapLabel())
		{
			btnReprintStrapLabels = new JABSButton(true);
			// The F2 prefix is only part of the label; no key binding is set up here.
			btnReprintStrapLabels.setText("F2 " + res.getString("btnReprintStrapLabels"));
			btnReprintStrapLabels.setTABTraverseable(false);
			// Starts disabled; actionSelectionChanged enables it for a selected load with status
			// 4.
			btnReprintStrapLabels.setEnabled(false);
			btnReprintStrapLabels.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/labelprinter4.gif"));
			btnReprintStrapLabels.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					reprintStrapLabelsAction();
				}
			});
			listToolBar.add(btnReprintStrapLabels);
		}
		
		return listToolBar;
	}
	
	public void reprintStrapLabelsAction()
	{
		try
		{
			long deliveryLoadID = ((DeliveryLoad) getSelectedObject()).getID();
			List<DeliveryLoadDetail> deliveryLoadDetails = ProxyAppServer.getInstance().getScanMgr().getDeliveryLoadDetails(deliveryLoadID);

			// Only the first detail's ID is used to find the route. An empty detail list makes
			// get(0) throw IndexOutOfBoundsException, which the catch passes to ExceptionHandler.
			long routeID = determineRouteID(deliveryLoadDetails.get(0).getID());
			new PrintStrapLabelThread(deliveryLoadDetails, routeID).start();
		}
		catch (Exception e)
		{
			// Any failure, including no selection, goes to ExceptionHandler, and no labels are
			// printed.
			ExceptionHandler.handle(e);
		}
	}
	
	private long determineRouteID(long deliveryLoadDetailID) throws ServerArchipelException
	{
		// The route ID is looked up from a delivery load detail
		return ProxyAppServer.getInstance().getScanMgr().getRouteIDForDeliveryLoadDetail(deliveryLoadDetailID);
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		// Six columns of width 200, two more than the base layout.
		TableColumnModel tcm = new DefaultTableColumnModel();
		int index = 0;
		
		tcm.addColumn(new TableColumn(index++, 200));
		tcm.addColumn(new TableColumn(index++, 200));
		tcm.addColumn(new TableColumn(index++, 200));
		tcm.addColumn(new TableColumn(index++, 200));
		tcm.addColumn(new TableColumn(index++, 200));
		tcm.addColumn(new TableColumn(index++, 200));
		
		return tcm;
	}
	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new DeliveryLotMonitorOutscanedTableModel();
	}
	
	public void actionSelectionChanged()
	{
		// Get the row selected in the table
		int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		// A negative row, such as when the selection is cleared, leaves the button's state
		// unchanged.
		if (row < 0)
			return;
		
		// Get DeliveryLoad from the selected row
		if (ABSSettings.getWorkstationSettings().isPrintStrapLabel())
		{
			DeliveryLoad deliveryLoad = (DeliveryLoad) tableModel.getObjectAt(row);
			// Only status 4 enables reprinting; any other status, such as 3, disables the button.
			btnReprintStrapLabels.setEnabled(deliveryLoad.getStatus() == 4);
		}
	}
}
