/*
 * Shows the insurance prices of a general price list, opens an edit dialog for them, and deletes
 * entries through the contract manager's generic delete. The dialog's constructor asks the server
 * whether the current plant has the IMAGECARE and EASYCARE modules and stores the answers in this
 * table's fields. Those flags then choose both the dialog title and the printed header title, and
 * ImageCare takes precedence over EasyCare. Only the dialog sets the flags, so getHeaderForPrint
 * uses the plain insurance title until a dialog has been created.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.models.customer.GeneralInsurancePriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralInsurancePriceTable extends GeneralPriceTable {

    /**
     * Written by GeneralInsurancePriceDialog's constructor, not by this class's constructors, so
     * it stays false until the first dialog is built.
     */
    private boolean hasImageCare;
    private boolean hasEasyCare;

    public GeneralInsurancePriceTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
    }

    public GeneralInsurancePriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, populateOnOpen);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new GeneralInsurancePriceDialog(getAccessLevel(), tableModel);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // Deletion goes straight to the server by id with the GeneralInsurancePrice type, and this
        // method does not touch the table model.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralInsurancePrice.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new GeneralInsurancePriceTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Shows model columns 0, 1, 3, 5, 6 and 7 in that order, so model columns 2 and 4 get no
        // view column. Column 1 starts 200 pixels wide and the others start at 75.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));
        return tcm;
    }

    public class GeneralInsurancePriceDialog extends JDataEntryDialog {

        public GeneralInsurancePriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);

            // Each module check starts from false. A failed lookup is only logged, so that module
            // is then treated as absent.
            hasImageCare = false;
            try {
                hasImageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "Cannot check module IMAGECARE");
            }

            hasEasyCare = false;
            try {
                hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
            }

            if (hasImageCare) {
                setTitleForm(res.getString("titleGeneral_ImageCare_Price"));
            } else if (hasEasyCare) {
                setTitleForm(res.getString("titleGeneral_EasyCare_Price"));
            } else {
                setTitleForm(res.getString("titleGeneral_Insurance_Price"));
            }
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // The anonymous subclass forwards isAdditionalProductFilter to the enclosing table, so
            // the edit form follows whatever filter setting the table reports.
            return new JGeneralInsurancePrice() {
                @Override
                protected boolean isAdditionalProductFilter() {
                    return GeneralInsurancePriceTable.this.isAdditionalProductFilter();
                }
            };
        }
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The parent object must be a GeneralPriceList or the cast throws. Its code and
        // description fill the single header row.
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        if (hasImageCare) {
            header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_ImageCare_Price"), gpl.getCode(), gpl.getDescription()));
        } else if (hasEasyCare) {
            header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_EasyCare_Price"), gpl.getCode(), gpl.getDescription()));
        } else {
            header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Insurance_Price"), gpl.getCode(), gpl.getDescription()));
        }
        return header;
    }

    @Override
    protected void configureTable() {
        // A new AmountCellRenderer is stored in the inherited acr field and attached to column
        // index 6 only.
        acr = new AmountCellRenderer();
        table.setCellRenderer(6, acr);
    }
}
