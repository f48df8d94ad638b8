/*
 * Lists the emblem prices of a parent GeneralPriceList, building on GeneralPriceTable with
 * emblem-specific columns, dialog, deletion and print header. Its dialog uses an anonymous
 * JGeneralEmblemPrice that takes its additional-product filter answer from this table, so dialog
 * and table agree on that setting. Deleting removes the GeneralEmblemPrice record on the server by
 * ID.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.models.customer.GeneralPSPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralEmblemPriceTable extends GeneralPriceTable {

    public GeneralEmblemPriceTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
    }

    public GeneralEmblemPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, populateOnOpen);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog works on this table's shared model.
        return new GeneralEmblemPriceDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralEmblemPrice.class);
    }

    public class GeneralEmblemPriceDialog extends GeneralPSPriceDialog {

        public GeneralEmblemPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleGeneral_EMBLEM_Price1"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralEmblemPrice() {
                // Asks the enclosing table on every call rather than caching, so the dialog always
                // reflects the table's current setting.
                protected boolean isAdditionalProductFilter() {
                    return GeneralEmblemPriceTable.this.isAdditionalProductFilter();
                }
            };
        }
    }

    protected IABSTableModel initTableModel() {
        return new GeneralPSPriceTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model column 2 is not shown; column 1 is the widest at 200.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        return tcm;
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        // Names the parent price list in the print header by its code and description, under the
        // emblem price title.
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Emblem_Price"),
                gpl.getCode(), gpl.getDescription()));
        return header;
    }

    protected void configureTable() {
        // Column index 4 gets amount formatting from a new AmountCellRenderer, which is kept in
        // acr.
        acr = new AmountCellRenderer();
        table.setCellRenderer(4, acr);
    }
}
