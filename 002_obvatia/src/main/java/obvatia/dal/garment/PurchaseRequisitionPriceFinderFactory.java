package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Picks a price finder implementation from a priority setting.
 */
public class PurchaseRequisitionPriceFinderFactory {

	public static IPurchaseRequisitionPriceFinder getDefaultPriceFinder()
	{
	    return Main.getBean(PurchaseRequisitionPriceFinderDefault.class);
	}

	public static IPurchaseRequisitionPriceFinder getPriceFinder()
	{
		int priceTermsPrio = 0;
		try
        {
            // When reading the setting fails, it is only logged and priority 0 (default finder) is
            // used.
            priceTermsPrio = AppServer.getIntSettingValue("ADVPURCHPRICETERMSPRIO");
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e,"");
        }
		
		return getPriceFinder(priceTermsPrio);
	}
	
	public static IPurchaseRequisitionPriceFinder getPriceFinder(int prio)
	{
		switch(prio)
		{
		    case 0: return Main.getBean(PurchaseRequisitionPriceFinderDefault.class);
			case 1: return Main.getBean(PurchaseRequisitionPriceFinderPrio1.class);
			case 2: return Main.getBean(PurchaseRequisitionPriceFinderPrio2.class);
		}

		// Unknown priorities also give the default finder.
		return Main.getBean(PurchaseRequisitionPriceFinderDefault.class);
	}
	
	public static IPurchaseRequisitionPriceFinder getPriceFinderSpecial(int prio)
	{
	    switch(prio)
        {
            // Priority 11 is only available here; every other value goes to getPriceFinder.
            case 11: return Main.getBean(PurchaseRequisitionPriceFinderDefaultSearchAlsoByVol1.class);
        }
	    return getPriceFinder(prio);
	}
	
	/**
	 * get the price finder by volume and prio. The price finder should decide which price terms to use, by volume, or otherwise by setting
	 * @param isVolumeReached if the volume is reached or not
	 * @return a price finder object, which behaves differently, depending on the volume and setting
	 */
	public static IPurchaseRequisitionPriceFinder getPriceFinderByVolumeAndPrio(boolean isVolumeReached)
	{
        if (isVolumeReached)
        {
            return PurchaseRequisitionPriceFinderFactory.getPriceFinder();
        } else {
            return PurchaseRequisitionPriceFinderFactory.getDefaultPriceFinder();
        }
	}
}
