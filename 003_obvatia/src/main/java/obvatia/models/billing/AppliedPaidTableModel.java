/*
 * Keeps a stored copy of the rows and rebuilds the displayed list from it, optionally dropping
 * unapplied cash applications, then greys out unapplied rows. A row is either a CashApplication or
 * a list whose index 0 holds the ID and index 13 the unapplied flag. Call setInitialCollection
 * before setDataArray, which always starts from that stored copy.
 */
package obvatia.models.billing;

import obvatia.bl.billing.CashApplication;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSActiveRowTableModel;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AppliedPaidTableModel extends ABSDefaultTableModel implements IABSActiveRowTableModel
{
   ArrayList initialCollection = new ArrayList();

  
   public ArrayList setDataArray(boolean hideUnapplied)
   {
	   // Works on a shallow clone so that removing rows below leaves the stored copy intact for
	   // the next call.
	   dataArray = (ArrayList) initialCollection.clone();
	      
       if(!hideUnapplied)
     	  setDataArray(initialCollection);
       else
       {
       if(dataArray!=null && dataArray.size()>0)
       {
         
    	   Iterator it = dataArray.iterator();
    	   CashApplication ca = null;
        
    	   while(it.hasNext())
    	   {
    		   Object obj = it.next();
    		   if(obj instanceof ArrayList)
    		   {
    			   ArrayList caAl = (ArrayList) obj;
    			   // The temporary CashApplication carries only the flag from index 13, which is
    			   // all the test below reads.
    			   ca = new CashApplication(((Long)caAl.get(0)).longValue());
    			   ca.setUnapplied_YN((Boolean)caAl.get(13));
    		   }
    		   else
    			   ca = (CashApplication) obj;
    		   if(ca != null && ca.isUnapplied_YN())
           	        it.remove();
    	   }      
           setDataArray(dataArray);
         }
       }
       // The list is cloned before populate, so the caller gets its own list of the rows kept.
       ArrayList returnCollection = (ArrayList)dataArray.clone();
       populate(dataArray);
       return returnCollection;
   }
   public void setInitialCollection(ArrayList initialCollection)
   {
	   this.initialCollection = (ArrayList) initialCollection.clone();
   }
   
   public boolean isRowActive(int row)
   {
	   Object obj = getObjectAt(row);
	   CashApplication ca = new CashApplication();
	   if(obj instanceof ArrayList)
	   {
		   ArrayList caAl = (ArrayList) obj;
		   ca.setUnapplied_YN((Boolean)caAl.get(13));
	   }
	   else
		   ca = (CashApplication) obj;
	   // A row is active only when its cash application is not unapplied.
	   return !ca.isUnapplied_YN();
   }
}
