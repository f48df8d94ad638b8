/*
 * Emblem table bound to a contract emblem template, whose rows are ContractEmbTempLine records.
 * Rows are edited through a private JDataEntryDialog subclass and deleted with the contract
 * manager's genericDelete. Before that dialog opens, its line presentation object receives the
 * template and contract held by the JContractEmbTemp parent. Printed output gets a header row with
 * the template's code and description.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.forms.garment.EmblemsTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class ContractEmbTempLineTable extends EmblemsTable {

    private transient ABSResourceBundle res;

    public ContractEmbTempLineTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
        // This class keeps its own bundle field, loaded after the superclass constructor has run.
        res = ABSResourceBundle.getBundle("ContractComponents_Res");
        setTitle(res.getString("titleEmblems"));
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog shares this table's model, so saved lines show up in the same grid.
        return new ContractEmbTempLineDialog(getAccessLevel(), tableModel);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractEmbTempLine.class);
    }

    /**
     * Builds the print header from the parent contract emblem template.
     */
    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The parent object must be a ContractEmbTemp or the cast fails.
        ContractEmbTemp cet = (ContractEmbTemp) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblContractEmblemTemplate"), cet.getCode(), cet.getDescription()));
        return header;
    }

    /**
     * Reconfigures the table; the given template is not stored.
     *
     * @param contractEmbTemp  The contract emblem template
     */
    public void setContractEmbTemp(ContractEmbTemp contractEmbTemp) {
        configureTable();
    }

    private class ContractEmbTempLineDialog extends JDataEntryDialog {

        public ContractEmbTempLineDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            // Uses the enclosing table's bundle through the qualified this.
            setTitleForm(ContractEmbTempLineTable.this.res.getString("titleContractEmblemTemplateLine"));
        }

        @Override
        protected JABSPresentationObjectGeneric createPresentationObject() {
            return new JContractEmbTempLine(getMode());
        }

        @Override
        public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
            // The guard checks only the presentation object; the parent is always cast to
            // JContractEmbTemp. Template and contract are set before super.actionOpen so the line
            // form has both when it opens.
            if (absPresentationObject instanceof JContractEmbTempLine) {
                ((JContractEmbTempLine) absPresentationObject).setContractEmbTemp((ContractEmbTemp) ((JContractEmbTemp) parentPresentationObject).getObject());
                ((JContractEmbTempLine) absPresentationObject).setContract(((JContractEmbTemp) parentPresentationObject).getContract());
            }

            return super.actionOpen(mode, tablePanel, parentPresentationObject);
        }
    }
}
