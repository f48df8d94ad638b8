/*
 * Shows the characteristics of one treatment scan as a read-only table with four 100-pixel
 * columns, fetched from the scan manager by that scan's ID. The caller must call setTreatmentScan
 * before anything calls getCollection, because the lookup reads the stored scan's ID.
 */
package obvatia.forms.ors;

import obvatia.bl.scan.TreatmentScan;
import obvatia.models.ors.TreatmentScanCharacteristicsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TreatmentScanCharacteristicsTable extends JABSTablePanel
{

	private TreatmentScan treatmentScan;


	public TreatmentScanCharacteristicsTable(String title)
	{
		super(false,0);

		setTitle(title);

	}

	protected IABSTableModel initTableModel() {
		return new TreatmentScanCharacteristicsTableModel();
	}

	/**
	 * Does not pass failures on: any exception, including one from an unset treatment scan, goes
	 * to ExceptionHandler and null is returned instead of rows.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		ArrayList al = null;

		try
		{
			al =  ProxyAppServer.getInstance().getScanMgr().
				getTreatmentScanCharacteristics(treatmentScan.getID());
		}catch (Exception e)
		{
			 ExceptionHandler.handle(e);
		}
		return al;
	}

	protected TableColumnModel initTableColumnModel() {

		TableColumnModel tcm = new DefaultTableColumnModel();

		// The model indices 0 to 3 map to the model's first four columns, each with a preferred
		// width of 100.
		tcm.addColumn(new TableColumn(0,100));
		tcm.addColumn(new TableColumn(1,100));
		tcm.addColumn(new TableColumn(2,100));
		tcm.addColumn(new TableColumn(3,100));

		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	public void deleteRecord(long id)
	{
	}



   /**
    * Only stores the scan; the table keeps its current rows until it is populated again.
    */
   public void setTreatmentScan(TreatmentScan treatmentScan)
   {
	  this.treatmentScan = treatmentScan;
   }

 }
