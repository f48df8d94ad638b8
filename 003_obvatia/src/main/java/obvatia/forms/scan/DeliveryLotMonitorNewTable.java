/*
 * Lists delivery loads with status 1 and adds an Initialize button. For the selected load the
 * button asks the scan manager to initialise it and confirms with a dialog. It then reloads this
 * table and the parent's initialized and outscanned tables, selects the first row and starts
 * printing the garment correction list in the background.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.scan.DeliveryLotMonitorNewTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class DeliveryLotMonitorNewTable extends DeliveryLotMonitorGenericTable
{
	private JABSButton btnInitialize;
	
	public DeliveryLotMonitorNewTable(JABSPresentationObject parentDataEntryForm)
	{
		super(parentDataEntryForm);

		neededDeliveryLoadStatus = 1;
	}
	
	@Override
	protected ArrayList<JABSButton> getButtonsToolBarSpecial()
	{
		super.getButtonsToolBarSpecial();
		
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();

		btnInitialize = new JABSButton(true);
		btnInitialize.setText(res.getString("btnInitialize"));
		btnInitialize.setTABTraverseable(false);
		btnInitialize.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
		btnInitialize.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DeliveryLoad currentDeliveryLoad = (DeliveryLoad) getSelectedObject();
				// With no selection only a warning dialog is shown and the server is not called.
				if(currentDeliveryLoad != null) 
				{
					try 
					{
						ProxyAppServer.getInstance().getScanMgr().callInitializeDeliveryLoad(currentDeliveryLoad.getID());
						JOptionPane.showMessageDialog(DeliveryLotMonitorNewTable.this, res.getString("msgInitializationWithSuccess"), res.getString("msgInfo"), JOptionPane.INFORMATION_MESSAGE);
						
						// All three lists are reloaded so each reflects the server's state after
						// the initialise call.
						populate();
						((JDeliveryLotMonitor) getParentPresentationObject()).getInitializedDeliveryLots().populate();
						((JDeliveryLotMonitor) getParentPresentationObject()).getOutscanedDeliveryLots().populate();

						// Moves the selection to the first row of the view; no focus request is
						// made.
						tableRequestFocus();

						// Automatically print the garment correction list
						new PrintReportGarmentCollectionListThread(currentDeliveryLoad.getID()).start();				
					} 
					catch (ServerArchipelException | RemoteException exc) 
					{
						// A server or RMI failure is shown in a dialog with this message, and the
						// tables are not reloaded.
						ExceptionHandler.handleWithDialog(exc, res.getString("msgErrorWhileCallingInitializeLoad"));
					}
				}
				else
					JOptionPane.showMessageDialog(DeliveryLotMonitorNewTable.this, res.getString("msgDeliveryLotNotSelected"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
					
			}
		});
		listToolBar.add(btnInitialize);

		return listToolBar;
	}
	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new DeliveryLotMonitorNewTableModel();
	}
	
	private void tableRequestFocus()
	{
		// Selects exactly row 0 by giving the same start and end index.
		table.setRowSelectionInterval(0, 0);
	}
}
