/*
 * Shows the products assigned to the plant held by the parent form, and lets the user add, delete,
 * save and print stock location labels for them. Rows are loaded through populate, getCollection
 * and populate(long), which read the parent Plant and ask the product manager on the application
 * server for that plant's products. Saving and deleting also go through the product manager,
 * always keyed by the parent plant's ID. The label-print button exists only when the server
 * reports the module for the current business unit's plant; selection changes switch it on and
 * off. Printing first looks up stock location records for the selected products, then passes their
 * IDs to a report run.
 */
package obvatia.forms.product;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.Printer;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProduct;
import obvatia.models.product.ProductsPlantTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of products that can be available in a plant
 * 
 */
public class ProductsPlantTable extends JABSTablePanel implements ListSelectionListener
{
	/** Link to the resource bundle */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle( "ProductsPerPlant_Res" );

	/** Button for printing stock location label */
	private JABSButton btnPrintStockLocationLabel;

	/**
	 * Constructor for the table. Takes over the access level of the parent form and allows
	 * multiple rows to be selected.
	 * 
	 * @param parentDataEntryForm the parent form holding the plant
	 */
	public ProductsPlantTable(JABSPresentationObject parentDataEntryForm)
	{
		// The second argument is an identifier passed through to JABSTablePanel and is used as
		// given.
		super(false, 117);
		setTitle(res.getString("titleProducts"));	
				
		// The table takes the parent form's access level, and refreshToolbar later checks that
		// level before enabling Add.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// This listener drives valueChanged, which enables the label button only while at least
		// one row is selected.
		table.getSelectionModel().addListSelectionListener(this);
		setParentPresentationObject(parentDataEntryForm);
	}
	/**
	 * Method is used to initialize the table and sort by first column 
	 */
	@Override
	protected void configureTable()
	{
		super.getTable().addSortCriteria(0, true, false);
		super.getTable().sort();
	}

	/**
	 * Over riding this method that was in the JABSTable.  This is to have more control over
	 * which buttons can or cannot be disabled.
	 */
	@Override
	protected void refreshToolbar()
	{
		super.refreshToolbar();	
		// Add is allowed only at access level 0 and only once a parent plant is set, because new
		// rows are tied to that plant.
		btnAdd.setEnabled(getAccessLevel() == 0 && getParentObject() != null);
		if (btnShowColumns != null) btnShowColumns.setEnabled(true);
	}
	
	/**
	 * @see JABSBaseTable#actionRefreshGrid()
	 */
	@Override
	public void actionRefreshGrid()
	{
		if (!actionsBeforeRefresh())
			return;

		populatePlantProductTable();
		actionsAfterRefresh();
	}

	/**
	 *  @see JABSBaseTable#getHeaderForPrint() 
	 */
	@Override
	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();

		// The parent is assumed to be a non-null Plant here, since its code and name go into the
		// printed header.
		Plant plant = (Plant) getParentObject();

		header.add(new ABSPrintGridHeaderRow( res.getString("titlePlant"), plant.getCode(), plant.getName() ));
		return header;
	}

	/**
	 * @see JABSTable#deleteRecord(long)
	 */
	@Override
	public void deleteRecord(long id) throws Exception
	{
		Plant plant = (Plant) getParentObject();
		// The server deletes the link between the plant and the product row, not the product
		// record itself.
		ProxyAppServer.getInstance().getProductMgr().deletePlantProduct(plant.getID(),id);
	}

	/**
	 * @see JABSBaseTable#populate()
	 */
	@Override
	public void populate()
	{
		populatePlantProductTable();
	}

	/**
	 * Shared by the refresh method from this table and populate 
	 */
	private void populatePlantProductTable()
	{
		populate(getCurrentSelectionCriteria());
	}

	/**
	 * @see JABSTable#getCollection(SelectionCriteria) 
	 */
	@Override
	public Collection getCollection(SelectionCriteria sc) 
	{
		// A null parent and a failed lookup both return null instead of reaching the server, and a
		// null parent also empties the table.
		long plantID = 0;
		try 
		{
			Plant plant = (Plant) getParentObject();
			if (plant == null)
			{
				tableModel.removeAllRows();
				return null;
			}
			plantID = plant.getID();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e,res.getString("msgPlantFilled"));
			return null;
		}
		return populate(plantID);
	}
	
	public Collection populate(long plantID) 
	{
		// Any ID of 0 or less, such as the default of 0 when no plant is loaded, clears the rows
		// instead of querying.
		if (plantID <= 0)
		{
			tableModel.removeAllRows();
			return null;
		}

		try 
		{
			return ProxyAppServer.getInstance().getProductMgr().getAllProductsPerPlant(
				getCurrentSelectionCriteria(), plantID);
		} 
		catch (Exception ex) 
		{
			// On a server error the failure is reported and null is returned, so the caller gets
			// no collection.
			ExceptionHandler.handle(ex);
			return null;
		}
	}
	

	/**
	 * @see JABSTable#saveAllLines()
	 */
	@Override
	public void saveAllLines()
	{
		try
		{
			Plant plant = (Plant) getParentObject();
			// All rows currently in the model are sent together for the parent plant, which stores
			// the full list in one call.
			ProxyAppServer.getInstance().getProductMgr().storeAllProductsPerPlant(
				plant.getID(), tableModel.getDataArray());
		} catch (Exception e)
		{
			ExceptionHandler.handle( e );
		}
		// The table is reloaded whether or not the store succeeded, so it shows what the server
		// holds afterwards.
		populate();
	}

	/**
	 * @see JABSTable#createDataEntryDialog()
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new AvailableProductsPerPlant(getAccessLevel(), this);
	}

	/**
	 *  @see JABSTable#initTableModel()
	 */
	@Override
	protected IABSTableModel initTableModel() 
	{
		return new ProductsPlantTableModel();
	}

	/**
	 *  @see JABSTable#initTableColumnModel()
	 */
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Column widths are in pixels and follow the model's column order 0 to 4.
		tcm.addColumn( new TableColumn( 0, 100 ) );
		tcm.addColumn( new TableColumn( 1, 200 ) );
		tcm.addColumn( new TableColumn( 2, 100 ) );
		tcm.addColumn( new TableColumn( 3, 100 ) );
		tcm.addColumn( new TableColumn( 4, 200 ) );
		return tcm;
	}	

	/**
	 * Overriding this method to allow sorting
	 */
	@Override
	protected void createGrid() 
	{
		super.createGrid();
		// Rows can be sorted, so view rows no longer match model rows;
		// actionPrintStockLocationLabel converts them.
		table.setSortingAllowed(true);
	}
	
	/**
	 * Overriding this method to enable the button for printing stockroom location labels
	 * if and only if the module for this feature is available
	 */
	@Override
	protected ArrayList getButtonsToolBarSpecial() 
	{
		ArrayList buttons = super.getButtonsToolBarSpecial();
		if ( buttons == null )
			buttons = new ArrayList(1);
		
		// The field can be null here because it is transient and would not be restored after
		// deserialization, so the bundle is loaded again before its texts are read.
		if ( res == null )
		{
			res = ABSResourceBundle.getBundle( "ProductsPerPlant_Res" );
		}

		boolean hasPrintStockLocationLabel = false;
		try
		{
			// Any failure while checking the module counts as not having it, so the button is
			// simply left out.
			hasPrintStockLocationLabel = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTSTOCKLOCATIONLABEL");
		}
		catch ( Exception e)
		{
			hasPrintStockLocationLabel = false;
		}
		
		if ( hasPrintStockLocationLabel )
		{
			btnPrintStockLocationLabel = new JABSButton(true);
			btnPrintStockLocationLabel.setText( res.getString("btnPrintStockLocationLabel_Text"));
			btnPrintStockLocationLabel.setIcon( ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/labelprinter4.gif"));
			btnPrintStockLocationLabel.setToolTipText( res.getString("btnPrintStockLocationLabel_Text"));
			// The button starts disabled because no row is selected yet; valueChanged enables it.
			btnPrintStockLocationLabel.setEnabled( false );
			btnPrintStockLocationLabel.addActionListener( new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e) 
				{
					actionPrintStockLocationLabel();
				}
			});
			buttons.add(btnPrintStockLocationLabel);
		}

		return buttons;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) 
	{
		// The button is null when the module is not available, and selection changes are then
		// ignored.
		if ( btnPrintStockLocationLabel != null )
		{
			btnPrintStockLocationLabel.setEnabled( table.getSelectedRowCount() > 0 );
		}
	}

	/**
	 * Action for printing the stock location labels. This print will do a new search of all slpp's per product
	 * and plant.
	 */
	public void actionPrintStockLocationLabel()
	{
		int[] selected = table.getSelectedRows();
		long[] productIds = new long[selected.length];
		
		int prodIdIdx = 0;
		// Rows without a product are skipped, so the array can end up partly filled; for example,
		// 3 selected rows with one empty row leave prodIdIdx at 2.
		for (int i=0; i < selected.length; i++)
		{
			PlantProduct pp = (PlantProduct) tableModel.getObjectAt( table.convertViewRowToModelRow( selected[i] ));
			if ( pp != null && pp.getProduct() != null )
				productIds[prodIdIdx++] = pp.getProduct().getID();
		}
		
		if ( prodIdIdx == 0 )
			return;
		// The array is trimmed to the filled entries, so in that example 3 slots become 2 product
		// IDs.
		productIds = Arrays.copyOf( productIds, prodIdIdx );
		
		Plant plant = (Plant) getParentObject();
		if ( plant == null ) return;

		String languageCode = null;
		// A plant with no language leaves languageCode null, and String.valueOf later passes it to
		// the report as the text "null".
		if ( plant.getLanguage() != null )
			languageCode = plant.getLanguage().getCode();
		
		ArrayList slppIds = null;
		try
		{
			slppIds = ProxyAppServer.getInstance().getStockRoomMgr().getAllForPlantAndProduct( plant.getID(), productIds);
		}
		catch ( Exception e)
		{
			// A lookup failure leaves slppIds null, so the user sees the no-records message after
			// the error.
			ExceptionHandler.handle( e );
		}
		
		if ( slppIds == null || slppIds.size() == 0 )
		{
			JOptionPane.showMessageDialog( this, res.getString("msgNoSLPP")); 
			return;
		}
		
		printReportStockLocationLabel( slppIds, plant.getID(), languageCode );
	}
	
	public static void printReportStockLocationLabel( ArrayList standardLocationPerProductIds, long plantId, String languageCode)
	{
		try
		{		
			ReportEngineNew ren = new ReportEngineNew( "StockroomLocationLabel.rpt" );

			boolean bPreview = false;
			int noCopies = 1;
			
			// The printer is reset to the default first; a configured printer overrides it, and a
			// workstation-local printer, set after it, takes precedence over both.
			ren.setPrinterName( null );
			ren.setNoOfCopies( 1 );
			
			FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration( "ProductsPerPlant", ren.getReportFileName(), ABSSettings.getWorkstationSettings());
			Printer printer = null;
			if ( fpc != null )
			{
				printer = fpc.getPrinter();
				if ( printer != null ) ren.setPrinterName( printer.getName() ); 
				
				PrinterPerWorkstation localPrinter = fpc.getLocalPrinter();
				if ( localPrinter != null ) ren.setPrinterName( localPrinter.getPrinterName() );
				
				bPreview = fpc.isPreview();
				// Without a print configuration the report goes to the default printer, with one
				// copy and no preview.
				noCopies = fpc.getNumberOfCopies();
			}

			ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
			// inserting this list into the report parameter table
			for ( int k=0; k<standardLocationPerProductIds.size(); k++ )
			{
				// Each ID is stored with a 1-based sequence number, so the first ID gets 1; the
				// list must hold Long values or the cast fails.
				ReportParam rp = new ReportParam( ((Long)standardLocationPerProductIds.get( k )).longValue(), k+1 );
				parameters.add( rp );
			}
			
			// The server stores the parameter rows and returns a run ID, which the report uses to
			// read back this set of IDs.
			long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams( parameters );
			ren.setParameter( "{?PARAM_REPORT_RUN_ID}", String.valueOf( reportRunID ) );
			ren.setParameter( "{?PARAM_PLANT_ID}", String.valueOf( plantId ) );
			ren.setParameter( "{?PARAM_LANGUAGECODE}", String.valueOf( languageCode ) );

			if ( !bPreview )
			{
				// The configured copy count applies only to direct printing; preview uses the
				// report as set up above.
				ren.setNoOfCopies( noCopies );
				PrintingEngineManager.getInstance().doPrintConfigured( ren, ren.getReportFileName(), 0, "ProductsPerPlant", bPreview, 0, ABSSettings.getWorkstationSettings());
			}
			else
				PrintingEngineManager.getInstance().printPreview( ren );
		} 
		catch (Exception e)
		{
			ExceptionHandler.handle( e );
		}
	}

}
