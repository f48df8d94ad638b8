package obvatia.forms.erp;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * Grid of ERP transfer records of one kind, shown inside the ERP integration form.
 */
public abstract class ErpTable extends JABSTablePanel {

    /** The kind of ERP object, as getAbsObjectForErpObject takes it (2 cost center, 3 customer, 4 delivery point). */
    protected int erpObjectKind;

    public ErpTable(JABSPresentationObject parentDataEntryForm, int config, int erpObjectKind) {
        super(false, config);
        this.erpObjectKind = erpObjectKind;
        setParentPresentationObject(parentDataEntryForm);
        setAccessLevel(parentDataEntryForm.getAccessLevel());
    }

    /** @return the rows of the transfer table of the kind */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().getErpObjects(erpObjectKind);
    }
}
