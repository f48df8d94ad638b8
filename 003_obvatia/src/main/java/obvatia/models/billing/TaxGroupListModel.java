/*
 * Fills a choice list with the tax groups of one country, read from the billing manager, preceded
 * by a placeholder entry that stands for no tax group.
 */
package obvatia.models.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.models.DefaultChooseListModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

public class TaxGroupListModel extends DefaultChooseListModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");

    /** Creates a new instance of TaxGroupListModel */
    public TaxGroupListModel() {
        super();
    }

    /** Creates a new instance of TaxGroupListModel */
    public TaxGroupListModel(ArrayList myData) {
        super(myData);
    }

    public void populate(PersistentObject po) {
        TaxGroup tg = (TaxGroup)po;
        
        SelectionCriteria sc = new SelectionCriteria();
        // Filters the query on country_id using the ID of the given group's country.
        sc.addCondition("country_id", 1, Long.valueOf(tg.getCountry().getID()), 9);

        try {
        	// No tax group has to be the first in the list
        	TaxGroup noTaxGroup = new TaxGroup(-1L);
        	noTaxGroup.setCode("");
        	noTaxGroup.setDescription("<"+res.getString("No_Tax_Group")+">");
        	noTaxGroup.setCountry(tg.getCountry());
        	// Replaces any earlier list, so each populate call starts over; if the server call
        	// fails or returns null, the list holds only the placeholder.
        	myData = new ArrayList();
        	myData.add(noTaxGroup);
        	
            ArrayList realData = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, TaxGroup.class);
            if (realData != null) {
            	for (Iterator it = realData.iterator(); it.hasNext(); ) {
					myData.add(it.next());
				}
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
