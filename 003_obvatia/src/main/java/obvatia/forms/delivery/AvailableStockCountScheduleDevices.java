/*
 * Lets the user assign mobile devices to a stock count schedule through an available/selected
 * dialog over the parent table's StockCountScheduleMobileDevice rows. The available devices come
 * from a single server query for MobileDevice records of the current business unit's plant, with
 * linenAssistant and active both true. The selected side is the devices held by parent rows not
 * flagged 'D'. Each chosen device is wrapped in a new StockCountScheduleMobileDevice that takes
 * the device's ID and points at the schedule. The header only shows the customer and the
 * schedule's code and description.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleMobileDevice;
import obvatia.bl.garment.MobileDevice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Dialog per movimentare i mobile device nelle stock count schedule
 */


public class AvailableStockCountScheduleDevices
        extends JABSAvailableOptions 
{
//<editor-fold>
    private ABSResourceBundle res;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblStockCountRoute;
    private JABSRedisplayField txtStockCountRoute;
//</editor-fold>	

    // costruttore
    public 	AvailableStockCountScheduleDevices(int accessLevel, JABSTablePanel tablePanel)
    {

        // res is set only by createHeaderPanel, so the title lookups below rely on that method
        // having run inside this super call.
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("titleMaintain_Stock_Count"));
        setTitleAvailable(res.getString("titleAvailable_MobileDevices"));
        setTitleSelected(res.getString("titleSelected_MobileDevices"));			

    }




    // Overriding
    @Override
    protected IABSTableModel	initTableModel()
    {
            return new AvailableStockCountScheduleDevices.myTableModel();
    }


    @Override
    public ArrayList getInitialCollectionAvailable()
    {
    	ArrayList allData = new ArrayList();
		try
		{
			SelectionCriteria sc = new SelectionCriteria();
			// All three conditions go to genericGetAll together, with MobileDevice.class selecting
			// the record type queried; the numeric arguments are passed to SelectionCriteria
			// unchanged.
			sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
			sc.addCondition("linenAssistant", 1, Boolean.valueOf(true), 9);
			sc.addCondition("active", 1, Boolean.valueOf(true), 9);
			allData = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, MobileDevice.class);
			return allData;
		}
		catch (Exception ex)
		{
			// Any failure leads to an empty list, and the error is logged.
			ex.printStackTrace();
			return allData;
		}
    }


    /**
     * Returns the MobileDevice of each parent row not flagged 'D', not the row itself, so the
     * selected side holds the same type as the available query.
     */
    @Override
    public ArrayList getCollectionSelected()
    {
    	ArrayList selectedArray = new ArrayList();

    	StockCountScheduleMobileDevice scsd;

    	Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
    	while (it.hasNext())
    	{
    		scsd = (StockCountScheduleMobileDevice) it.next();
    		if (scsd.getDbFlag() != 'D')
    		{
    			selectedArray.add(scsd.getDevice());
    		}
    	}

    	return selectedArray;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) 
    {
		// The wrapper reuses the device's ID rather than getting a fresh one, and links back to
		// the parent schedule.
		StockCountScheduleMobileDevice scsd = new StockCountScheduleMobileDevice(po.getID());
		scsd.setDevice( (MobileDevice) po );
		scsd.setStockCountSchedule( (StockCountSchedule) getParentObject() );
		
        return scsd;
    }


    @Override
    public void fillHeaderPanelControls() 
    {
	// The customer number and name, and the schedule code and description, fill the two read-only
	// fields; exceptions are printed and leave the later field unfilled.
	StockCountSchedule scs = (StockCountSchedule) getParentObject();
	try 
	{
            txtCustomer.setText( Long.toString(scs.getCustomer().getNumber()), scs.getCustomer().getName() );
            txtStockCountRoute.setText(scs.getCode(), scs.getDescription());
        } 
        catch (Exception ex) 
	{
            ex.printStackTrace();
        }
        
    }


    @Override
    protected void createHeaderPanel()
    {       
	res = ABSResourceBundle.getBundle("StockCountSchedule_Res");

	headerPanel			= new ABSGridBagPanel();
                
	lblCustomer 				= new JLabel();
	lblCustomer.setText(res.getString("lblCustomer_Text"));
	txtCustomer					= new JABSRedisplayField();
	txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
	lblCustomer.setLabelFor(txtCustomer);

        txtStockCountRoute 				= new JABSRedisplayField();
	lblStockCountRoute 				= new JLabel();
	lblStockCountRoute.setText(res.getString("lblStockCountRoute_Text"));
	txtStockCountRoute.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
	lblStockCountRoute.setLabelFor(txtStockCountRoute);
		
	// This call must come after both fields are created, since it writes into them.
	fillHeaderPanelControls();
		
	// aggiunge i componenti all' header panel
        ((ABSGridBagPanel)headerPanel).addComponent(lblCustomer, 1, 1); 
	((ABSGridBagPanel)headerPanel).addFilledComponent(txtCustomer, 1, 2, 2); 
                
        ((ABSGridBagPanel)headerPanel).addFilledComponent(lblStockCountRoute, 2, 1);
        ((ABSGridBagPanel)headerPanel).addFilledComponent(txtStockCountRoute, 2, 2, 2);

	((ABSGridBagPanel)headerPanel).addFilledComponent(new JLabel("                   "), 1, 3,1); 
    }



    // Classe per il modello della tabella
	private class myTableModel extends ABSPOTableModel
	{

		ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountSchedule_Res");

		public myTableModel()
		{	
			super();
		}

		private myTableModel(ArrayList objectList)
		{
			super(objectList);
		}	

        //Get Table metadata

                @Override
		public int getColumnCount()
		{
			return 2;
		}

                @Override
		public String getColumnName(int col)
		{
			switch (col)
			{
				case 0: return res.getString("Code"); 
                                case 1: return res.getString("Description");
				default : return null; 
			}
		}

                @Override
		public Class getColumnClass(int col)
		{
			switch (col)
			{
				case 0: return String.class;
                                case 1:	return String.class;
				default: return null;
			}
		}

		// Get a value for cell
		@Override
		public Object getValueAt(int row, int col)
		{
			try
			{
				if ( getObjectAt(row).equals(nullValue) )
					return null;
				else
				{
					// Rows are read as MobileDevice: column 0 is the code and column 1 the
					// description. Any exception is printed and returns null.
					MobileDevice device = (MobileDevice) getObjectAt(row); 
					switch (col)
					{
						case 0: return device.getCode();
                                                case 1: return device.getDescription();
						default: return null;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
	}

    
    

}
