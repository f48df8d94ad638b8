/*
 * Lists the price lists that apply to one customer within one contract and lets the user open the
 * selected one in a price-list dialog. populate(customer, contract) stores both IDs, builds
 * selection criteria (optionally limited by today's date) and passes them to the inherited
 * populate; rows come from getCollection through the contract manager. The stored IDs are reused
 * by the active-only checkbox and by actionRefreshGrid. Show Details reads the selected row's
 * general price list ID and price type, then builds the dialog subclass for that type. The inner
 * dialog classes differ only in the presentation object they create.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.forms.customer.CustomGeneralPriceListDialog;
import obvatia.forms.customer.JGeneralPriceListEmblem;
import obvatia.forms.customer.JGeneralPriceListInsurance;
import obvatia.forms.customer.JGeneralPriceListRent;
import obvatia.forms.customer.JGeneralPriceListRepair;
import obvatia.forms.customer.JGeneralPriceListReplacement;
import obvatia.forms.customer.JGeneralPriceListSales;
import obvatia.forms.customer.JGeneralPriceListSpecialCharge;
import obvatia.forms.customer.JGeneralPriceListWash;
import obvatia.forms.customer.JGeneralPriceListWeight;
import obvatia.models.customer.ContractCustomerPricelistsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
	ContractCustomerPricelistsTable
	
	Table panel for the list of price lists for a customer contract
*/
public class ContractCustomerPricelistsTable extends JABSTablePanel
{

   /**
    * Field initializers run only after the superclass constructor returns. createAddToolPanel and
    * getButtonsToolBarSpecial therefore load the bundle themselves and still work if the
    * superclass calls them during construction.
    */
   ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
	JABSCheckBox cbActiveOnly;
	protected JABSButton btnShowDetails;
	private CustomGeneralPriceListDialog dlgPriceList;
	/**
	 * These hold the last IDs passed to populate. Both start at 0, which populate treats as no
	 * selection and answers by clearing the rows.
	 */
	long customer_id;
	long contract_id;
	/**
	 * Decides whether price type 9 is titled as EasyCare or as insurance; it stays false when the
	 * module lookup throws.
	 */
	private boolean hasEasyCare;


	public ContractCustomerPricelistsTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 96);
		this.setTitle(res.getString("ContractCustomerPricelists"));
		this.setAccessLevel(parentDataEntryForm.getAccessLevel());
		// Removing a row from this table does not reach the database, and deleteRecord is empty as
		// well.
		setDelFromDatabase(false);
		this.setParentPresentationObject(parentDataEntryForm);
		
		hasEasyCare=false;
		try
		{
			// Asks the server whether the plant of the current business unit has the named module.
			hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module ");
		}
	}


	protected void createAddToolPanel()
	{

		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

		cbActiveOnly = new JABSCheckBox();
		cbActiveOnly.setText(res.getString("cbShow_active_only1"));
		// Starts checked, so the first load with valid IDs applies the date conditions; each
		// toggle reloads using the stored IDs.
		cbActiveOnly.setSelected(true);

		cbActiveOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				populate(customer_id, contract_id);
			}
		});

		addToolPanel = new JPanel();
		addToolPanel.add(cbActiveOnly);
	}

	protected ArrayList getButtonsToolBarSpecial()
	{
		//- set special buttons
		ArrayList listToolBar = new ArrayList();

		//- check
		if(res == null)
		{
			res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		}
	
		// Its enabled state is set by refreshToolbar, and actionShowDetails also turns it off when
		// no price list is selected.
		btnShowDetails = new JABSButton(true);
		btnShowDetails.setText(res.getString("btnShowDetails_Text"));
		btnShowDetails.setToolTipText(res.getString("btnShowDetails_Text"));
		btnShowDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnShowDetails.setFocusPainted(false);
		btnShowDetails.setTABTraverseable(false);
		btnShowDetails.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionShowDetails();
			}
		});
		listToolBar.add(btnShowDetails);


		return listToolBar;
	}


	/**
	 * Destroys any open details dialog first so it does not outlive this panel, then continues the
	 * normal teardown.
	 */
	public boolean actionDestroy(boolean poolJPO)
	{
		//- destroy DialogPriceList
		if(dlgPriceList != null)
		{
			dlgPriceList.actionDestroy();
			dlgPriceList = null;
		}

		return super.actionDestroy(poolJPO);
	}


	/**
	 * Maps the selected view row to its model row before reading the PriceListPerCustomer, since
	 * view and model order may differ. Returns -1 when nothing is selected, when the row cannot be
	 * mapped, or when the model holds no object there.
	 */
	private long getGeneralPriceListIDFromSelectedRow()
	{

		//- check
		int viewRow = this.getTable().getSelectedRow();
		if(viewRow < 0)
		{
			return -1;
		}
		int modelRow = table.convertViewRowToModelRow(viewRow);
		if(modelRow < 0)
		{
			return -1;
		}

		//- get plc/gpl
		PriceListPerCustomer plc = (PriceListPerCustomer)((ABSPOTableModel)tableModel).getObjectAt(modelRow);
		long gplID = -1;
		if(plc != null)
		{
			gplID = plc.getGeneralPriceList().getID();
		}


		return gplID;
	}

	/**
	 * Uses the same row lookup as the method above but returns the general price list's price
	 * type, which actionShowDetails uses to pick the dialog class.
	 */
	private int getPriceTypeFromColumn()
		{
			//- check
			int viewRow = this.getTable().getSelectedRow();
			if(viewRow < 0)
			{
				return -1;
			}
			int modelRow = table.convertViewRowToModelRow(viewRow);
			if(modelRow < 0)
			{
				return -1;
			}
	
			//- get plc/gpl
			PriceListPerCustomer plc = (PriceListPerCustomer)((ABSPOTableModel)tableModel).getObjectAt(modelRow);
			int pt = -1;
			if(plc != null)
			{
				pt = plc.getGeneralPriceList().getPriceType();
			}
	
	
			return pt;
		}


   
	private void actionShowDetails()
	{
		long gplID = getGeneralPriceListIDFromSelectedRow();
		// IDs of 0 or below, including the -1 for no selection, disable the button instead of
		// opening anything.
		if(gplID <= 0)
		{
			btnShowDetails.setEnabled(false);
			return;
		}

		try
		{



			// The finally block restores the default cursor even when building or loading the
			// dialog throws.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			//- destroy/create gpl-dialog
			if(dlgPriceList != null)
			{
				// Only one details dialog exists at a time; the previous one is disposed before a
				// new one is built.
				dlgPriceList.dispose();
				dlgPriceList = null;
			}


			//- cancel editing
			cancelEditing();


			//- now we have to get the correct priceType from the selected line
			int pt = getPriceTypeFromColumn();


			// Types 1 to 7, 9 and 10 each have a dialog class and a title. Type 8 and any other
			// value leave dlgPriceList null, so nothing is shown. Example: a row of type 9 opens
			// GPLDialogInsurance, titled with the EasyCare text when hasEasyCare is true.
			switch(pt)
			{
				case 1:
				dlgPriceList = new GPLDialogWash(1);
				dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListWash"));
				break;

				case 2:
				dlgPriceList = new GPLDialogRent(1);
				dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListRent"));
				break;

				case 3:
				dlgPriceList = new GPLDialogReplacement(1);
				dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListReplacement"));
				break;

				case 4:
				dlgPriceList = new GPLDialogSales(1);
				dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListSales"));
				break;

				case 5:
				dlgPriceList = new GPLDialogWeight(1);
				dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListWeight"));
				break;

				case 6:
				dlgPriceList = new GPLDialogRepair(1);
				dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListRepair"));
				break;

				case 7:
				dlgPriceList = new GPLDialogEmblem(1);
				dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListEmblem"));
				break;
				
				case 9:
				dlgPriceList = new GPLDialogInsurance(1);
				dlgPriceList.setTitleForm(hasEasyCare?res.getString("titleGeneral_Price_ListEasyCare"):res.getString("titleGeneral_Price_ListInsurance"));
				break;

				case 10:
				dlgPriceList = new GPLDialogSpecialCharge(1);
				dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListSpecialCharge"));
				break;

				default:
				dlgPriceList = null;

			}


			// The dialog loads the price list itself from its ID and is told to display that
			// object before it becomes visible.
			if(dlgPriceList != null)
			{
				//- set GPL to showed Object
				dlgPriceList.setMode(3);
				dlgPriceList.enableSaveExitButtons(true);
				GeneralPriceList gpl = (GeneralPriceList)dlgPriceList.loadObject(gplID);
				dlgPriceList.setObjectToShow(gpl);

				dlgPriceList.setVisible(true);
			}


		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}
   
   /**
    * Does nothing if actionsBeforeRefresh refuses. Otherwise it reloads when both stored IDs are
    * above -1. Because they start at 0, a refresh before any populate call runs populate(0, 0),
    * which clears the rows.
    */
   public void actionRefreshGrid()
	{
		if(!actionsBeforeRefresh())
		{
			return;
		}

		if(customer_id > -1 && contract_id > -1)
		{
			populate(customer_id, contract_id);
			actionsAfterRefresh();
		}
	}


	/**
	 * The details button needs at least one row in the model and a user group that holds
	 * price-list rights.
	 */
	protected void refreshToolbar()
	{
		super.refreshToolbar();

		//- details button needs a filled grid and pricelist rights
		boolean fullAccess = this.getAccessLevel() == 0;
		boolean gridFilled = (tableModel.getRowCount() != 0);
		if(btnShowDetails != null)
		{
			btnShowDetails.setEnabled(gridFilled && ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().isAuthRightsPricelist());      
		}
	}


	public void populate(long customer_id, long contract_id)
	{
	   // The IDs are stored before they are checked, so later refreshes and checkbox toggles
	   // repeat this same request.
	   this.customer_id = customer_id;
	   this.contract_id = contract_id;

		refreshToolbar();
		// Both IDs must be positive; otherwise the table is emptied instead of queried.
		if(customer_id > 0 && contract_id > 0)
		{
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer_id",1,Long.valueOf(customer_id),9);
			sc.addCondition("contractID",1,Long.valueOf(contract_id),9);
			
			//- restrict to currently active price lists
			if(cbActiveOnly.isSelected())
			{
				// Both date conditions use the current date, taken from the system clock when
				// populate is called, so the result can change from one day to the next.
				sc.addCondition("dateinactive",
								3,
								new Date(System.currentTimeMillis()),
								9);
				sc.addCondition("dateactive",
								6,
								new Date(System.currentTimeMillis()),
								9);
			}
	
			populate(sc);
		}
		else
		{
			tableModel.removeAllRows();
		}

	}


	/**
	 * Any server failure is handled here and null is returned in place of a collection.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		try
		{
			return (Collection)ProxyAppServer.getInstance().getContractMgr().getPriceListsPerContractCustomer(conditions);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		return null;
	}


	/**
	 * Deletion is a no-op, in line with setDelFromDatabase(false) in the constructor.
	 */
	public void deleteRecord(long id) throws Exception
	{
		//- intentionally do nothing
	}


	//- MUST OVERRIDE

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		//- intentionally do nothing
		return null;
	}

	/**
	 * Rows come from ContractCustomerPricelistsTableModel, and the row lookups above cast the
	 * model to ABSPOTableModel to read the object of a row.
	 */
	protected IABSTableModel initTableModel()
	{
		return new ContractCustomerPricelistsTableModel();
	}

	/**
	 * The nine columns map model indices 0 to 8; the first is 115 wide and the rest 75.
	 */
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 115));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(8, 75));

		return tcm;
	}
   

	
	
	
	/**
	 * Each inner dialog supplies only the price-list view for one price type; loadObject, setMode
	 * and the buttons are inherited from CustomGeneralPriceListDialog.
	 */
	private class GPLDialogEmblem extends CustomGeneralPriceListDialog
	{
		public GPLDialogEmblem(int accessLevel) throws Exception
		{
			super(accessLevel);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListEmblem();
		}
	}
	
	private class GPLDialogInsurance extends CustomGeneralPriceListDialog
	{
		public GPLDialogInsurance(int accessLevel) throws Exception
		{
			super(accessLevel);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListInsurance();
		}
	}

	private class GPLDialogRent extends CustomGeneralPriceListDialog
	{
		public GPLDialogRent(int accessLevel) throws Exception
		{
			super(accessLevel);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListRent();
		}
	}

	private class GPLDialogRepair extends CustomGeneralPriceListDialog
	{
		public GPLDialogRepair(int accessLevel) throws Exception
		{
			super(accessLevel);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListRepair();
		}
	}

	private class GPLDialogReplacement extends CustomGeneralPriceListDialog
	{
		public GPLDialogReplacement(int accessLevel) throws Exception
		{
			super(accessLevel);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListReplacement();
		}
	}

	private class GPLDialogSales extends CustomGeneralPriceListDialog
	{
		public GPLDialogSales(int accessLevel) throws Exception
		{
			super(accessLevel);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListSales();
		}
	}

	private class GPLDialogWash extends CustomGeneralPriceListDialog
	{
		public GPLDialogWash(int accessLevel) throws Exception
		{
			super(accessLevel);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListWash();
		}
	}

	private class GPLDialogWeight extends CustomGeneralPriceListDialog
	{
		public GPLDialogWeight(int accessLevel) throws Exception
		{
			super(accessLevel);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListWeight();
		}
	}
	
	private class GPLDialogSpecialCharge extends CustomGeneralPriceListDialog
	{
		public GPLDialogSpecialCharge(int accessLevel) throws Exception
		{
			super(accessLevel);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListSpecialCharge();
		}
	}



}
