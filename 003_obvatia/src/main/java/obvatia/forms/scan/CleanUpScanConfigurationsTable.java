/*
 * Lists clean-up scan configurations for the current business unit's plant in a table panel,
 * filtered by the scan type set through setScanType. getCollection builds the server query from
 * the plant and that scan type and fetches the records through the scan manager. deleteRecord
 * removes one record by ID through the same manager. The nested dialog edits a row through a
 * JCleanUpTransaction presentation object. The plant is read in the constructor and again on every
 * fetch, and the print header reports it.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.Plant;
import obvatia.bl.scan.CleanUpScanConfiguration;
import obvatia.models.scan.CleanUpScanConfigurationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class CleanUpScanConfigurationsTable extends JABSTablePanel
{

	public static final int GARMENT_SCANS = 0;
	public static final int CONTAINER_SCANS = 1;
	public static final int ORS_SCANS = 2;

	/**
	 * Read in the constructor and again on every getCollection call, so the print header shows the
	 * plant used by the latest fetch.
	 */
	private Plant plant;
	private JABSPresentationObject parentDataEntryForm;
	ABSResourceBundle res = ABSResourceBundle.getBundle("CleanUpScanConfiguration_Res");
	/**
	 * Starts at 0, which equals GARMENT_SCANS, until setScanType is called.
	 */
	private int				scanType;

	public CleanUpScanConfigurationsTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 111);
		setTitle(res.getString("titletableCleanUpScanConfiguration"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		plant = ABSSettings.getCurrentBusinessUnit().getPlant();
	}

	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblPlant"), plant.getCode(), plant.getName()));
		return header;
	}

	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getScanMgr().genericDelete(id, CleanUpScanConfiguration.class);
	}

	/**
	 * The given criteria object itself receives the added conditions. Any failure returns null
	 * after the error has been reported to the user.
	 */
	public Collection getCollection(SelectionCriteria sc)
	{
		if (sc == null)
			sc = new SelectionCriteria();

		plant = ABSSettings.getCurrentBusinessUnit().getPlant(); // set the proper plant

		long plantID = 0L;
		// Any exception while reading the ID, including the one a null plant causes, shows a
		// dialog and returns null before the parent object is set.
		try
		{
			plantID = plant.getID();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e, res.getString("msgPlant_should_be"));
			return null;
		}
		setParentObject(plant);

		// adding primary criteria
		sc.addCondition("PLANT_ID", 1, Long.valueOf(plantID), 9);
		
		// Garment scans add one TRANSACTIONTYPE_ID condition against 500, and container scans add
		// two, against 500 and 600. Any other value, ORS_SCANS included, takes the last branch
		// with its single condition against 600.
		if( scanType == GARMENT_SCANS )
		{
			sc.addCondition("TRANSACTIONTYPE_ID", 6, Long.valueOf(500), 
					9);
		}
		else if( scanType == CONTAINER_SCANS )
		{
			sc.addCondition("TRANSACTIONTYPE_ID", 4, Long.valueOf(500), 
					9);
			sc.addCondition("TRANSACTIONTYPE_ID", 6, Long.valueOf(600), 
					9);
		}
		else
		{
			sc.addCondition("TRANSACTIONTYPE_ID", 3, Long.valueOf(600),
					9);
		}
		
		// A server failure is handled and turned into a null result rather than propagated to the
		// caller.
		try
		{
			Collection array = ProxyAppServer.getInstance().getScanMgr()
					.genericGetAll(sc, CleanUpScanConfiguration.class);
			return array;
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new CleanUpScanConfigurationDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel()
	{
		return new CleanUpScanConfigurationTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 180));
		tcm.addColumn(new TableColumn(3, 180));
		return tcm;
	}

	private class CleanUpScanConfigurationDialog extends JDataEntryDialog
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("CleanUpScanConfiguration_Res");

		public CleanUpScanConfigurationDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleTransactionForCleanUp"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JCleanUpTransaction();
		}
	}

	/**
	 * The parent presentation object's mode is changed only after the base class has opened the
	 * dialog.
	 */
	protected void openDialog(int mode) throws Exception
	{
		super.openDialog(mode);
		getParentPresentationObject().setMode(2);
	}

	private void populateCleanUpScansTable()
	{
		populate(getCurrentSelectionCriteria());

	}

	/**
	 * Takes effect on the next getCollection call; the table is not reloaded here.
	 */
	public void setScanType(int scanType)
	{
		this.scanType = scanType;
	}

	public int getScanType()
	{
		return scanType;
	}
}
