/*
 * Default finder that, after a miss with the delivery-days filter, retries through the plain
 * default finder at quantity 1.
 */
package obvatia.dal.garment;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PurchaseRequisitionPriceFinderDefaultSearchAlsoByVol1 extends
        PurchaseRequisitionPriceFinderDefault
{

    @Override
    @PostConstruct
    protected void initialize()
    {
        this.setUpdateDeliveryDays(false);
        this.setSearchAlsoByVol1(true);
    }

}
