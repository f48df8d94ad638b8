package obvatia.models.customer;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.swing.table.ABSTableMap;
import obvatia.swing.table.IABSDynTableModel;
import obvatia.util.ABSUtil;

import javax.swing.event.TableModelEvent;

/**
 * View over StandardDeliveryHistoryTableModel that shows only one row per replenishment rule,
 * using columnMap to pick the source columns.
 */
public class MinimumStockLevelsTableModel extends ABSTableMap implements IABSDynTableModel
{
    // map columns to the real values in the model
    public static final int PRODUCT_CODE           = 0;
    public static final int PRODUCT_DESC           = 1;
    public static final int SIZE_CODE              = 2;
    public static final int SIZE_DESC              = 3;    
    public static final int FM_CODE                = 4;
    public static final int FM_DESC                = 5;
    public static final int HOLIDAY_USAGE          = 6;
    public static final int ORDERING_METHOD        = 7;
    public static final int COUNT_DAY_START        = 8; 
    /**
     * Indices 9 to 14 are filled by the day-of-week loop that starts at COUNT_DAY_START, so
     * SYSUSER starts at 15.
     */
    public static final int SYSUSER                = 15;
    public static final int TIMESTAMP              = 16;
    public static final int COUNT_SEQUENCE        	 = 17;    
    public static final int WEBUSER               = 18;
   
    public MinimumStockLevelsTableModel()
    {
        super();

        //Set the model
        setModel( StandardDeliveryHistoryTableModel.getInstance());

        columnMap = new int[ 19];

        // map columns to the real values in the model
        columnMap[ PRODUCT_CODE    	    ]  = 0;
        columnMap[ PRODUCT_DESC   	    ]  = 1;
        columnMap[ SIZE_CODE       	    ]  = 2; 
        columnMap[ SIZE_DESC       	    ]  = 3;
        columnMap[ FM_CODE         	    ]  = 4;
        columnMap[ FM_DESC         	    ]  = 5;
        // The holiday usage and ordering method columns are crossed over relative to their view
        // indices (7 and 6).
        columnMap[ HOLIDAY_USAGE   	    ]  = 7;
        columnMap[ ORDERING_METHOD 	    ]  = 6;
        		
        // one column per day of the week
        for (int i = 0; i < 7; i++) 
          columnMap[ COUNT_DAY_START+i] = 27 + i;        	
        
        columnMap[ SYSUSER 	   	        ]  = 16;
        columnMap[ TIMESTAMP  	        ]  = 17;
        columnMap[ COUNT_SEQUENCE  	    ]  = 34;
        columnMap[ WEBUSER  	        ]  = 51;         
    }
	
	public void tableChanged(TableModelEvent e) 
	{
		// The row map is rebuilt on every change from the source, since any change can alter which
		// row is the newest per rule.
		rebuildRowMap(); //always build!		
		this.fireTableChanged(new TableModelEvent(this));		
	}
	
	/**
	 * Check if the history is for another replenishmentrule and if so, add the row of THIS replenishment rule
	 * 
	 * @param obj Object
	 * @param originalRow int        the row number for which the caller wants an object for. For case above it might happen that the
	 * 							    passed object is not valid but its predecessor for this same replenishmentrule is present somewhere.
	 *                              if so, this pred. is 'rowMap.set( rowPred, originalRow)' (see below) 
	 *                              
	 * @return boolean
	 */	
	protected boolean isObjectValidForThisModel(Object obj, int originalRow)
	{
		// Rows without a replenishment rule are never shown.
		StandardDeliveryLine sdh = (StandardDeliveryLine) obj;
		if ( sdh.getProductListPerDistrPoint() == null) // must have replenishmentRule
			return false;
			
		// Get predecessor for this replenishment
		int rowCount = getRowCount();
		for(int row = 0; row < rowCount; row++)
		{
			StandardDeliveryLine sdh1 = (StandardDeliveryLine) getObjectAt( row);
				
			// find predecessor for this replenishment history
			if ( sdh1.getProductListPerDistrPoint().equals( sdh.getProductListPerDistrPoint()))
			{
				// When an already shown row for the same rule has an older active date, it is
				// pointed at originalRow, so the newer row takes its place; in both cases the new
				// object is not added as an extra row.
				if (ABSUtil.compareSQLDates( sdh1.getDateActive(), sdh.getDateActive()) < 0)
				    rowMap.set( row, originalRow); // make pred. present somewhere in model point to originalRow
			    return false;
			}
		}
		return true;
	}
	
	public Class getCellClass( int row, int col)
	{
   		// Translates the view row and column to the source model before asking it for the cell
   		// class.
   		int originalRow = ((Integer)rowMap.get( row)).intValue();
		IABSDynTableModel dynTableModel = (IABSDynTableModel) model;
		return dynTableModel.getCellClass( originalRow, columnMap[ col]);
	}

}
