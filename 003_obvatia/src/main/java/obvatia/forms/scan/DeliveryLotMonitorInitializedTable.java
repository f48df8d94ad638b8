/*
 * Lists delivery loads with status 2 and adds a toolbar button that starts a
 * PrintReportGarmentCollectionListThread for the selected load's ID. Loading, column layout and
 * the details dialog come from the base class; this class only supplies its table model and the
 * extra button.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.models.scan.DeliveryLotMonitorInitializedTableModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class DeliveryLotMonitorInitializedTable extends DeliveryLotMonitorGenericTable
{
	private JABSButton btnReprintGarmentCorrectionList;

	public DeliveryLotMonitorInitializedTable(JABSPresentationObject parentDataEntryForm)
	{
		super(parentDataEntryForm);
		
		// Overwrites the base value after super() returns; getCollection reads it when the table
		// loads.
		neededDeliveryLoadStatus = 2;
	}
	
	@Override
	protected ArrayList<JABSButton> getButtonsToolBarSpecial()
	{
		// Called for its side effect of relabelling the modify button; its null return is ignored.
		super.getButtonsToolBarSpecial();
		
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
		
		// Button for reprinting the garment correction list
		btnReprintGarmentCorrectionList = new JABSButton(true);
		btnReprintGarmentCorrectionList.setText(res.getString("btnReprintGarmentCorrectionList"));
		btnReprintGarmentCorrectionList.setTABTraverseable(false);
		btnReprintGarmentCorrectionList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printreport.gif"));
		btnReprintGarmentCorrectionList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				printReportGarmentCorrectionListAction();
			}
		});
		listToolBar.add(btnReprintGarmentCorrectionList);

		return listToolBar;
	}
	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new DeliveryLotMonitorInitializedTableModel();
	}
	
	public void printReportGarmentCorrectionListAction()
	{
		try
		{
			// Printing runs on its own thread, so this returns at once. Only exceptions raised
			// while reading the selection or starting the thread reach the catch, including when
			// getSelectedObject returns null.
			new PrintReportGarmentCollectionListThread(((DeliveryLoad) getSelectedObject()).getID()).start();				
		}
		catch (Exception e)
		{			
			ExceptionHandler.handle(e);
		}
	}
}
