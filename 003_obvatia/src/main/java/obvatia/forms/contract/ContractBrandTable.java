/*
 * Child table of a contract's brands, using the generic contract child table with ContractBrand as
 * the type it loads and deletes. It adds two guards: a brand that customers still use cannot be
 * deleted, and no brand can be added until the contract is saved. Each guard shows an error dialog
 * and stops the action.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractBrand;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSResourceBundle;

import javax.swing.JOptionPane;

public class ContractBrandTable extends ContractChildGenericTable<ContractBrand> {
    /**
     * Set in the constructor from ContractBrand_Res; being transient, it is not kept when the
     * panel is serialized.
     */
    private transient ABSResourceBundle res;

    public ContractBrandTable(JABSPresentationObject parentPresentationObject) {
        super(parentPresentationObject);
        super.setClassType(ContractBrand.class);
        res = ABSResourceBundle.getBundle("ContractBrand_Res");
        setTitle(res.getString("titleBrand"));
    }

    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        ContractBrand brand = (ContractBrand) obj;
        // If any customer uses the brand, the delete is refused by returning false before the base
        // class checks run.
        if (ProxyAppServer.getInstance().getContractMgr().existCustomersUsingBrand(brand.getID())) {
            JOptionPane.showMessageDialog(this, res.getString("msgBrandInUse"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return super.actionsBeforeDelete(obj);
    }

    protected void openDialog(int mode) throws Exception {
        // a brand cannot be added while the contract itself is still new (mode 1)
        if (mode == 1 &&
                getParentPresentationObject() != null &&
                getParentPresentationObject().getMode() == 1) {
            JOptionPane.showMessageDialog(this, res.getString("msgContractShouldBeSavedFirst_Brand"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        super.openDialog(mode);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The anonymous dialog differs from the generic one only in the JContractBrand form it
        // creates.
        return new ContractChildGenericDialog<ContractBrand>(getAccessLevel(), tableModel, res.getString("titleBrand")) {
            protected JABSPresentationObjectGeneric<?> createPresentationObject() {
                return new JContractBrand();
            }
        };
    }


}
