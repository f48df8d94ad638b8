/*
 * Lists insurance-type general price lists, passing 9 both to GenericPriceListTable and to its
 * GeneralPriceListTableModel. The constructor asks the server whether the current plant has the
 * IMAGECARE, EASYCARE and BUDGETPROTECTION modules. A failed check is only logged and leaves that
 * flag false. The flags set the table title and the dialog title in the order ImageCare, EasyCare,
 * BudgetProtection, then the generic insurance text. The dialog's form depends on BudgetProtection
 * alone.
 */
package obvatia.forms.customer;

import obvatia.models.customer.GeneralPriceListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class  GeneralPriceListInsuranceTable  extends  GenericPriceListTable {

    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

    private boolean hasImageCare = false;
    private boolean hasEasyCare;
    private boolean hasBudgetProtection;

    public GeneralPriceListInsuranceTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 9);

        // The module checks run only after super returns, so any call back into this class during
        // the superclass constructor sees all three flags false.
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
        hasBudgetProtection = false;
        try {
            hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BUDGETPROTECTION");
        }

        // Starts from the generic insurance text and replaces it with the first module found. With
        // both IMAGECARE and EASYCARE present, only the ImageCare title is used.
        String lblInsurance = res.getString("titlePrice_Lists_Insurance");
        if (hasImageCare){
            lblInsurance = res.getString("titlePrice_Lists_ImageCare");
        } else if (hasEasyCare){
            lblInsurance = res.getString("titlePrice_Lists_EasyCare");
        } else if (hasBudgetProtection){
            lblInsurance = res.getString("titlePrice_Lists_BudgetProtection");
        }
        setTitle(lblInsurance);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new GeneralPriceListDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Shows model columns 0 to 5 and then model column 19, so model columns 6 to 18 get no
        // view column. The numbers after each index are starting widths in pixels.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 60));
        tcm.addColumn(new TableColumn(4, 60));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(19, 100));
        return tcm;
    }

    @Override
    protected IABSTableModel initTableModel() {
        // Uses the same value 9 that the constructor passes to the superclass.
        return new GeneralPriceListTableModel(9);
    }


    private class GeneralPriceListDialog extends JDataEntryDialog{

         public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception{
             super(accessLevel, myModel);

             // Follows the same precedence as the table title set in the constructor.
             String titleInsuranceForm = res.getString("titleGeneral_Price_ListInsurance");
             if (hasImageCare){
                 titleInsuranceForm = res.getString("titleGeneral_Price_ListImageCare");
             } else if (hasEasyCare){
                titleInsuranceForm = res.getString("titleGeneral_Price_ListEasyCare");
             } else if (hasBudgetProtection){
                titleInsuranceForm = res.getString("titleGeneral_Price_ListBudgetProtection");
             }
             setTitleForm(titleInsuranceForm);
         }

         @Override
        protected JABSPresentationObject createPresentationObject() {
            // The form choice ignores ImageCare and EasyCare. With both IMAGECARE and
            // BUDGETPROTECTION present, the title reads ImageCare but the budget-protection form
            // is shown.
            if (hasBudgetProtection){
                return new JGeneralBudgetProtectionPriceList();
            } else {
                return new JGeneralPriceListInsurance();
            }
        }
    }
}
