/*
 * Lists the lines of a parent work order in a table. A refresh reads the parent as a WorkOrder and
 * hands all its lines to the active-child table model. It then makes each line's mounted quantity
 * positive. There is no data-entry dialog or selection query, and deleteRecord does nothing.
 * Printing adds one header row built from the same parent.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.models.garment.ReceiveItemsFromDismountingOrdersTableModel;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSColourIntegerCellRenderer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReceiveItemsFromDismountingOrdersTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
	
	// CONSTRUCTOR
	public ReceiveItemsFromDismountingOrdersTable(JABSPresentationObject parentDataEntryForm) 
	{
		super(false, 96);
		setTitle( res.getString("titleOrdered_Items") );
		setAccessLevel( parentDataEntryForm.getAccessLevel() );
		setDelFromDatabase(true);
		
		setParentPresentationObject(parentDataEntryForm);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
	}
	
	/*** METHODS ***/
	protected IABSTableModel initTableModel()
	{
		return new ReceiveItemsFromDismountingOrdersTableModel();
	}
	
	/**
	 * Model column 5 is left out, so ten columns show: model indexes 0 to 4 and 6 to 10, with
	 * widths as given.
	 */
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn( 0,		    80));	
		tcm.addColumn(new TableColumn( 1,    		    150));
		tcm.addColumn(new TableColumn( 2,   	    80));	
		tcm.addColumn(new TableColumn( 3,    	    80));	
		tcm.addColumn(new TableColumn( 4,       		        50 ));
		tcm.addColumn(new TableColumn( 6,	        80));	
		tcm.addColumn(new TableColumn( 7,   80));	
		tcm.addColumn(new TableColumn( 8,    	80));	
		tcm.addColumn(new TableColumn( 9,   		80));	
		tcm.addColumn(new TableColumn( 10,    		80));	

		return tcm;
	}
	
	public void actionRefreshGrid()
	{
		// If actionsBeforeRefresh returns false, nothing is loaded and actionsAfterRefresh is not
		// called. The parent object must be a non-null WorkOrder here.
		if ( !actionsBeforeRefresh() )
			return;
		
		WorkOrder wo = (WorkOrder)getParentObject(); 
		
		populate( wo.getAllWorkOrderLines() );
		
		actionsAfterRefresh();
	}
	
	public void populate(ArrayList data)
	{
		// The model gets the list before the loop runs. The loop then changes the same
		// WorkOrderLine objects held in that list: a mounted quantity of -3 becomes 3, and 0 stays
		// 0.
		ABSPOActiveChildTableModel poChildTM = (ABSPOActiveChildTableModel)tableModel;
		poChildTM.populate(data);

		for ( Iterator it = data.iterator(); it.hasNext(); )
		{
			WorkOrderLine wol = (WorkOrderLine)it.next();
			// keep the mounted qty as a positive number
			wol.setQtyMounted( Math.abs(wol.getQtyMounted()) );
		}
	}
	
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		return null;
	}
		
	public class MountingOrderLinesDialog extends JDataEntryDialog
	{
		int origin;
		
		public MountingOrderLinesDialog(int accessLevel, IABSTableModel myModel, int origin) throws Exception
		{
			super(accessLevel, myModel, true);
			this.origin = origin;
			
			// An origin of 10 selects the titleMOrder_Form_Line title; any other value selects
			// titleDOrder_Form_Line.
			if ( origin == 10 )
				setTitleForm(res.getString("titleMOrder_Form_Line"));
			else
				setTitleForm(res.getString("titleDOrder_Form_Line"));
		}
		
		protected JABSPresentationObject createPresentationObject()
		{
			return new JMountingOrderLine();			
		}
	}

	/**
	 * This method returns the header lines that should be included
	 * when printing the table.
	 */
	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();

		WorkOrder wo = (WorkOrder)getParentObject();
		// The single header row pairs the work order number, boxed as a Long, with the reference
		// number.
		header.add( new ABSPrintGridHeaderRow(res.getString("titleWorkOrder"), Long.valueOf(wo.getWorkOrderNumber()), wo.getReferenceNumber()) );
		
		return header;
	}

	public void deleteRecord(long id) throws Exception
	{
	}

	@Override
	protected void configureTable()
	{
		// Column 8 is drawn by ABSColourIntegerCellRenderer, which gets COLOR_ISSUE_1 as both its
		// first and third colour and COLOR_ISSUE_0 in between.
		table.setCellRenderer(8,new ABSColourIntegerCellRenderer(ABSScanSettings.COLOR_ISSUE_1, ABSScanSettings.COLOR_ISSUE_0, ABSScanSettings.COLOR_ISSUE_1));
	}
}
