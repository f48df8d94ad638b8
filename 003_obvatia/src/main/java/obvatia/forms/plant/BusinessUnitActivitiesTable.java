/*
 * Lists the activities of the business unit that is this panel's parent object, in three columns
 * of 75, 200 and 200. Adding opens AvailableBusinessUnitActivities, which offers all activities
 * and turns each picked one into a BusinessUnitActivities row. Editing a selected row opens
 * ModifyActivityPerBusinessUnit, which is created once, reused, and thrown away when the chooser
 * is destroyed. Saves and deletes go to the plant manager by business unit ID, and after a server
 * save the table is reloaded from the server. A refresh only rereads the activities the business
 * unit holds in memory.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.Activity;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.models.plant.BusinessUnitActivitiesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BusinessUnitActivitiesTable extends JABSTablePanel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
	private ModifyActivityPerBusinessUnit dataModifyDialog;

	public BusinessUnitActivitiesTable(JABSPresentationObject parentPresentationObject)
	{
		super(false,103);
		setTitle(res.getString("titleActivities"));
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setParentPresentationObject(parentPresentationObject);
		// Deleted rows are removed in the database, and rows can be edited.
		setDelFromDatabase(true);
		setEditable(true);

	}

	/**
	 * The printed header is a single row with the label, code and description of the parent
	 * business unit.
	 */
	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();
		BusinessUnit bu = (BusinessUnit)getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("Business_Unit"),bu.getCode(),bu.getDescription()));
		return header;
	}


	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new AvailableBusinessUnitActivities(getAccessLevel(), this,true);
	}

	/**
	 * The modify dialog is used only when a row is selected and the model has rows; otherwise the
	 * base class handles the request. The dialog is built on first use, and it gets the parent and
	 * access level again on every open so the reused instance works on the current parent.
	 */
	protected void openDialogFromExistingRow(int mode) throws Exception
	{
		int row = table.getSelectedRow();
		if(row >= 0 && tableModel.getRowCount() > 0)
		{
			if(dataModifyDialog == null)
				dataModifyDialog = new ModifyActivityPerBusinessUnit(getAccessLevel(), tableModel);
			if(dataModifyDialog != null)
			{
				dataModifyDialog.setParentObject(getParentObject());
				dataModifyDialog.setAccessLevel(getAccessLevel());
				dataModifyDialog.actionOpen(mode, this, getParentPresentationObject());
			}
		}
		else
		{
			super.openDialogFromExistingRow(mode);
		}
	}

  /**
   * Sends every activity held by the business unit to the server, then reloads the table from the
   * server. The two steps have separate try blocks, so the reload still runs after a failed update
   * and shows what the server actually holds.
   */
  public void saveAllLines()
  {
  	BusinessUnit bu = (BusinessUnit)getParentObject();
		try
   {
   	ProxyAppServer.getInstance().getPlantMgr().updateBusinessUnitActivities(bu.getID(),bu.getAllActivities());
   }
   catch(Exception ex)
   {
   	ExceptionHandler.handleWithDialog(ex,"");
   }
	 	try
   {
		  ArrayList tableModelAfterSave = ProxyAppServer.getInstance().getPlantMgr().getAllBusinessUnitActivities(bu.getID());
 		  populate(tableModelAfterSave);
   }
   catch(Exception ex)
   {
   	ExceptionHandler.handleWithDialog(ex,"");
   }
  }


	/**
	 * Removes one activity link by business unit ID and row ID. Exceptions reach the caller.
	 */
	public void deleteRecord(long id) throws Exception
	{
  		BusinessUnit bu = (BusinessUnit)getParentObject();
 		ProxyAppServer.getInstance().getPlantMgr().deleteBusinessUnitActivities(bu.getID(),id);
	}

	protected IABSTableModel initTableModel()
	{
		return new BusinessUnitActivitiesTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,75));
		tcm.addColumn(new TableColumn(1,200));
		tcm.addColumn(new TableColumn(2,200));
		return tcm;
	}

	/**
	 * Returns null; this panel fills its rows through populate(ArrayList) instead.
	 */
	public Collection getCollection(SelectionCriteria conditions)
	{
		return null;
	}

	/**
	 * Stops if actionsBeforeRefresh refuses. Otherwise it reloads from the business unit's
	 * in-memory list without calling the server, then runs the after-refresh step.
	 */
	public void actionRefreshGrid()
	{
		if(!actionsBeforeRefresh())
			return;
  		BusinessUnit bu = (BusinessUnit)getParentObject();
 		populate(bu.getAllActivities());
		actionsAfterRefresh();
	}

	public void populate(ArrayList data)
	{
		// The cast requires the model from initTableModel to be an ABSPOChildTableModel.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		poChildTM.populate(data);
	}

	private class AvailableBusinessUnitActivities extends JABSAvailableOptions
	{
		private JLabel lblBusinessUnit;
		private JABSRedisplayField txtBusinessUnit;

		public AvailableBusinessUnitActivities(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled)
		{
			super(accessLevel, tablePanel, dbAccessEnabled);

		 	setTitleForm(BusinessUnitActivitiesTable.this.res.getString("titleMaintain_Business_Unit"));
		 	setTitleAvailable(BusinessUnitActivitiesTable.this.res.getString("titleAvailable"));
		 	setTitleSelected(BusinessUnitActivitiesTable.this.res.getString("titleSelected"));
		}

		protected IABSTableModel initTableModel()
		{
			return new POCodeMLDescriptionTableModel(true);
		}

		/**
		 * On error the user is shown the error and an empty list returned, so the available side
		 * shows no activities.
		 */
		public ArrayList getInitialCollectionAvailable()
		{
  			ArrayList allData = new ArrayList();
	  		try
	  		{
	  	  		// Every Activity from the product manager is offered; on failure the empty list
	  	  		// from above is returned.
	  	  		allData = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null,Activity.class);
 	  			return allData;
	  		}
	  		catch(Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex,"");
				return allData;
			}
		}

		/**
		 * Builds the selected side from the parent table's rows and leaves out any row whose db
		 * flag is 'D'.
		 */
		public ArrayList getCollectionSelected()
		{
		   	ArrayList selectedArray = new ArrayList();
		  	for (Iterator it = parentTablePanel.getTableModel().getDataArray().iterator(); it.hasNext(); )
			{
				BusinessUnitActivities bua = (BusinessUnitActivities)it.next();
				if(bua.getDbFlag() != 'D')
					selectedArray.add(bua);
			}
			return selectedArray;
		}


		/**
		 This method creates the table object (a BusinessUnitActivities)
		 for the selected activity.
		 @param po The persistent Object selected and not already available in the table.
		 @return PersistentObject The BusinessUnitActivities corresponding to the selected activity
		*/
		public PersistentObject selectedObject2TableObject(PersistentObject po)
		{
			Activity activity = (Activity)po;
			// The new row reuses the activity's ID, copies its code and descriptions, and records
			// the parent business unit as the invoicing unit. Internal activities are copied only
			// when the picked object is itself a BusinessUnitActivities.
			BusinessUnitActivities bua = new BusinessUnitActivities(activity.getID());
			bua.setCode(activity.getCode());
			bua.setAllDescriptions(activity.getAllDescriptions());
			bua.setInvoicedbyBussinesUnit((BusinessUnit)getParentObject());
			if(activity instanceof BusinessUnitActivities)
				bua.setInternalBUActivities(((BusinessUnitActivities)activity).getInternalBUActivities());

			return bua;
		}


		public void fillHeaderPanelControls()
		{
			BusinessUnit bu = (BusinessUnit)getParentObject();
			try
			{
				txtBusinessUnit.setText(bu.getCode(), bu.getDescription());
			} catch (Exception ex)
			{
				// A failure here is only logged; the header field stays blank.
				ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			}
		}


		protected void createHeaderPanel()
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
			headerPanel = new ABSGridBagPanel();

			lblBusinessUnit  = new JLabel();
			lblBusinessUnit.setText(res.getString("lblBU_Text"));

			// The field must exist before fillHeaderPanelControls runs, because that method writes
			// into it.
			txtBusinessUnit = new JABSRedisplayField();
			txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			lblBusinessUnit.setLabelFor(txtBusinessUnit);

			fillHeaderPanelControls();

			((ABSGridBagPanel)headerPanel).addComponent(lblBusinessUnit,1,1);
			((ABSGridBagPanel)headerPanel).addComponent(txtBusinessUnit,1,2);
		}
		/**
		 * Closing the chooser also destroys the table's modify dialog and clears the reference, so
		 * the next edit builds a fresh one.
		 */
		public boolean actionDestroy()
		{
			if(dataModifyDialog != null)
			{
				dataModifyDialog.actionDestroy();
				dataModifyDialog = null;
			}
			return super.actionDestroy();
		}

	}

	private class ModifyActivityPerBusinessUnit extends JDataEntryDialog
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
		public ModifyActivityPerBusinessUnit(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel,myModel, false );
			setTitleForm(res.getString("Activity_Per"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JModifyActivityPerBU();
		}

		/**
		 * Talks to the server only after the base save succeeds and the parent is not new. It then
		 * updates this one row and reloads the table from the server. A failed update returns
		 * false, but the reload is still attempted.
		 */
		public boolean saveCurrentRecord()
		{
			boolean bRet = super.saveCurrentRecord();
			if(bRet)
			{
				BusinessUnit bu = (BusinessUnit)getParentObject();
				BusinessUnitActivities bua = (BusinessUnitActivities)absPresentationObject.getCurrentObject();
				// mode 1: the parent is a new record, nothing is stored yet
				if(tablePanel.getParentPresentationObject().getMode() != 1)
				{
					try
					{
						ProxyAppServer.getInstance().getPlantMgr().updateBusinessUnitActivity(bua,bu.getID());
					}
					catch(Exception e)
					{
						ExceptionHandler.handle(e);
						bRet = false;
					}
					try
					{
						ArrayList tableModelAfterSave  = ProxyAppServer.getInstance().getPlantMgr().getAllBusinessUnitActivities(bu.getID());
				 		BusinessUnitActivitiesTable.this.populate(tableModelAfterSave);
					}
					catch(Exception ex)
					{
						ExceptionHandler.handleWithDialog(ex,"");
					}
				}

			}
			return bRet;
		}
	}

}
