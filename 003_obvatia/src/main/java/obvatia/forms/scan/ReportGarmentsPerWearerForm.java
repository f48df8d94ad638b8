/*
 * Collects the filters and print options for the garments-per-wearer report and starts it.
 * initializeMainPanel builds the controls on a main grid and three tabs, wires their listeners and
 * ends with fillDefaults. Picking or clearing the customer runs checkCustomerSelection, which
 * resets the customer-bound ranges, records the customer in prevCustomerId and decides whether the
 * garments group may be used. Each All box switches its From/To pair through a
 * set...SelectionEnabled helper. actionOk validates the ranges, puts wide defaults in place for
 * the All cases, resolves the language and hands a copy of everything to MyThread, which sets the
 * report parameters and prints or previews.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.garment.GarmentDispenserComboBox;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.WearerFunctionComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Selection dialog for the report that gives an overview of the garments per wearer.
 *
 * On top there are the selections for the customer, departments and wearers. Also the
 * selection for one range of products and finishing methods is situated there.
 * <br>
 * On the tab Miscellaneous the garment selections (e.g. customer owned and free of charge)
 * and the print options can be filled in. On the Wearer tab more wearer selections can be made,
 * e.g. if wearers must be filtered on flag. On the Layout tab the print layout and the
 * optional columns shown on the report can be chosen.
 * <br>
 *
 */
public class ReportGarmentsPerWearerForm extends ABSReportFormSelectionDialog
{
    /**
     * Resource bundle for every label, option text and message of the form. It is assigned only in
     * initializeMainPanel, yet the constructor reads it right after super(f), so it must be set by
     * then. Like the other fields it has no initializer, and that matters: Java runs field
     * initializers after the super constructor returns, so adding one here would overwrite
     * anything stored while the super constructor ran.
     */
    ABSResourceBundle res;

    /**
     * Section headings for the main grid and the tabs; they only carry bundle text and never feed
     * a report parameter.
     */
    JABSFaddingLabel lblWearerSelection;
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblMiscellaneousSelection;
    JABSFaddingLabel lblGarmentSelection;
    JABSFaddingLabel lblWearerDetailSelections;
    JABSFaddingLabel lblPrintOptions;
    JABSFaddingLabel lblLayoutOptions;
    JABSFaddingLabel lblOptionalColumns;

    private JLabel lblFromCustomer;
    /**
     * A single customer, not a range. Its number becomes PARAM_CUSTOMER, while its ID drives every
     * customer-bound list, the product filter and the server lookups for pool garments and
     * language.
     */
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    /**
     * Each All check box pairs with a From/To range. Checked means the wide default range goes to
     * the report; unchecked switches the two fields on through the matching set...SelectionEnabled
     * helper. The customer-bound boxes can only be unchecked once a customer is chosen.
     */
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromWearer;
    private JLabel lblToWearer;
    private JABSWearerEmploymentSearchField srfFromWearer;
    private JABSWearerEmploymentSearchField srfToWearer;
    private JABSCheckBox cbAllWearers;
    private JLabel lblFromEmployment;
    private JLabel lblToEmployment;
    /**
     * Employment number bounds. When the range is switched on they are prefilled with 1 and 5, and
     * actionOk accepts only 1 through 9 with From not above To.
     */
    private JABSNumberTextField fromEmployment;
    private JABSNumberTextField toEmployment;
    private JABSCheckBox cbAllEmployments;
    private JLabel lblFromFunction;
    private JLabel lblToFunction;
    private WearerFunctionComboBox cmbFromFunction;
    private WearerFunctionComboBox cmbToFunction;
    private JABSCheckBox cbAllWearerFunctions;
    private JLabel lblFromGarmentDispenser;
    private JLabel lblToGarmentDispenser;
    private GarmentDispenserComboBox cmbFromGarmentDispenser;
    private GarmentDispenserComboBox cmbToGarmentDispenser;
    private JABSCheckBox cbAllGarmentDispensers;
    /**
     * Works the other way round from the All boxes: checking it enables cmbFlag, and actionOk then
     * requires a chosen flag.
     */
    private JABSCheckBox cbOnlyWearersWithFlag;
    private FlagComboBox cmbFlag;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblFromFinishingMethod;
    private JLabel lblToFinishingMethod;
    private FinishingMethodComboBox cmbFromFinishingMethod;
    private FinishingMethodComboBox cmbToFinishingMethod;
    private JABSCheckBox cbAllFinishingMethods;
    private JLabel lblCustomerOwned;
    /**
     * Yes, No and Both carry the values 1, 2 and 3, which actionOk maps to 'Y', 'N' and 'B'.
     * Choosing Yes also makes checkCustomerSelection disable the garments group.
     */
    private ABSRBBtnGroup btnGroupCustomerOwned;
    private JLabel lblFreeOfCharge;
    private ABSRBBtnGroup btnGroupFreeOfCharge;
    private JLabel lblItems;
    /**
     * Unique, Non_Unique and Both carry the values 1 to 3, which actionOk maps to 'U', 'N' and
     * 'B'.
     */
    private ABSRBBtnGroup btnGroupItems;
    private JLabel lblGarments;
    /**
     * The only group whose values start at 0. 0 is also the value it is forced to when disabled,
     * and the selected value is passed unchanged as PARAM_SHOWGARMENTS.
     */
    private ABSRBBtnGroup btnGroupGarments;

    private JLabel lblPrintLayout;
    /**
     * Full (1) or Compact (2). actionOk subtracts 1, so 0 selects reportName and 1 selects
     * reportNamePortrait in MyThread.run.
     */
    private ABSRBBtnGroup btnGroupPrintLayout;

    private JLabel lblShow;
    private JABSCheckBox cbNoOfWashes;
    private JABSCheckBox cbNoOfReWashes;
    private JABSCheckBox cbNoOfRepairs;
    private JABSCheckBox cbLastScanDate;
    private JABSCheckBox cbGrade;
    private JABSCheckBox cbShowChargeMethod;

    private JLabel lblSort;
    /**
     * The selected index plus one becomes PARAM_SORT, so the order of the entries in
     * SortOnComboModel fixes the sort codes.
     */
    private JComboBox cmbSortOn;
    private JLabel lblShowWearers;
    /**
     * Active only (1), inactive only (2) or both (3). MyRBChangeListener unlocks only the date
     * filter that fits the chosen value, and actionOk validates only that one.
     */
    private ABSRBBtnGroup btnGroupShowWearers;
    /**
     * Turns the active-date range on or off. Its action listener clears both date fields and
     * enables them only while it is checked.
     */
    private JABSCheckBox cbOnlyFromActiveDate;
    private JLabel lblToActiveDate;
    private JABSDateField dfFromActiveDate;
    private JABSDateField dfToActiveDate;
    private JABSCheckBox cbOnlyFromInactiveDate;
    private JLabel lblToInactiveDate;
    private JABSDateField dfFromInactiveDate;
    private JABSDateField dfToInactiveDate;
    /**
     * Print options that actionOk copies straight into boolean report parameters. cbPreview also
     * decides in MyThread.run whether the report is printed or previewed.
     */
    private JABSCheckBox cbDepartmentLevel;
    private JABSCheckBox cbPagePerWearer;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;
    /**
     * When checked, actionOk asks the server for the customer's language and uses its code. If
     * that yields nothing, it falls back to the same language choice as when unchecked.
     */
    private JABSCheckBox cbCustomerLanguage;
    private JABSCheckBox cbShowOnlyGarmentsAtCustomer;
    private JABSCheckBox cbShowOnlySubstitutes;
    private JABSCheckBox cbShowIssueDate;
    private JABSCheckBox cbShowFlagCode;
    private JABSCheckBox cbShowFinMeth;

    /**
     * Exclusive with cbLastScanDate: checking it unchecks and locks the last-scan column box.
     */
    private JABSCheckBox cbLastInscanDate;

    private JTabbedPane tabbedPane;

	/**
	 * Report file for the Full layout (printLayout 0). fillDefaults also uses it as the key when
	 * it looks up a stored print configuration for the preview default.
	 */
	private static final String reportName="GarmentsPerWearer.rpt";
    /**
     * Report file for the Compact layout (printLayout 1).
     */
    private static final String reportNamePortrait="GarmentsPerWearer_Portrait.rpt";
    
    /**
     * ID of the customer whose selections were last reset in checkCustomerSelection, or 0 when no
     * customer is chosen. It stops repeated calls for the same customer, such as another focus
     * loss, from wiping the ranges the user set.
     */
    private long prevCustomerId;
    
    /**
     * Module flags read once in initializeMainPanel for the current plant; if the check throws,
     * they stay false. Either one allows the garments group even for a customer whose
     * pool-garments tab is not visible.
     */
    private boolean hasTEMPASSIGNPOOLGARMENTS;
    private boolean hasITEMDISPENSE;

    /**
     * Calls the base dialog constructor and then titles the window from res. res is assigned only
     * in initializeMainPanel, so that method must have run before setTitle, or this line throws a
     * NullPointerException.
     */
    public ReportGarmentsPerWearerForm(Frame f) throws Exception
    {
        super(f);
        setTitle(res.getString("Garments_Per_Wearer"));
    }

    /**
     * Puts every control into its starting state. It is called last in initializeMainPanel because
     * it touches nearly every control. With no customer yet, the customer-bound All boxes are
     * checked and locked, their ranges are cleared and disabled, and prevCustomerId is 0, which
     * matches what checkCustomerSelection does for an empty customer.
     */
    private void fillDefaults()
    {
        cbAllDepartments.setSelected(true);
        cbAllWearers.setSelected(true);
        cbAllEmployments.setSelected(true);
        cbAllWearerFunctions.setSelected(true);
        cbAllGarmentDispensers.setSelected(true);
        cbAllDepartments.setEnabled(false);
        cbAllWearers.setEnabled(false);
        cbAllEmployments.setEnabled(false);
        cbAllWearerFunctions.setEnabled(false);
        cbAllGarmentDispensers.setEnabled(false);
        setDepartmentSelectionEnabled(false);
        setWearerSelectionEnabled(false);
        setEmploymentSelectionEnabled(false);
        setFunctionSelectionEnabled(false);
        setGarmentDispenserSelectionEnabled(false);
        prevCustomerId = 0;

        cbOnlyWearersWithFlag.setSelected(false);
        setFlagSelectionEnabled(false);
        // Product and finishing method ranges do not need a customer, so their All boxes stay
        // usable from the start.
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(true);
        setProductSelectionEnabled(false);
        cbAllFinishingMethods.setSelected(true);
        cbAllFinishingMethods.setEnabled(true);
        setFinishingMethodSelectionEnabled(false);
        // Radio defaults are Both (3) for customer owned, free of charge and items, and value 2
        // for garments. The show-wearers group is set to Both (3) further down.
        btnGroupCustomerOwned.setSelectedValue(3);
        btnGroupFreeOfCharge.setSelectedValue(3);
        btnGroupItems.setSelectedValue(3);
        btnGroupGarments.setSelectedValue(2);

        cmbSortOn.setSelectedIndex(0);
        btnGroupShowWearers.setSelectedValue(3);
        cbSelections.setSelected(true);
        // The preview default comes from a stored print configuration for this report and
        // workstation when one exists; otherwise preview is on.
        FormPrintConfiguration fpc=PrintingEngineManager.getInstance().hasPrintConfiguration("ReportGarmentsPerWearer", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected((fpc!=null)?fpc.isPreview():true);
        cbPagePerWearer.setSelected(false);
        cbShowOnlySubstitutes.setSelected(false);

        // Starts with the Full layout and the standard optional columns on; the flag code,
        // finishing method and last inscan date columns are off.
        btnGroupPrintLayout.setSelectedValue(1);
        cbShowIssueDate.setSelected(true);
        cbNoOfWashes.setSelected(true);
        cbNoOfReWashes.setSelected(true);
        cbNoOfRepairs.setSelected(true);
        cbLastScanDate.setSelected(true);
        cbGrade.setSelected(true);
        cbShowChargeMethod.setSelected(true);
        cbShowFlagCode.setSelected(false);
        cbShowFinMeth.setSelected(false);
        cbLastInscanDate.setSelected(false);
        cbCustomerLanguage.setSelected(false);
    }

    /**
     * After the base focus request, puts the keyboard focus into the customer editor, because the
     * customer-bound selections stay locked until a customer is chosen.
     */
    public void requestFocus()
    {
        super.requestFocus();
        srfFromCustomer.getEditor().getEditorComponent().requestFocusInWindow();
    }

    /**
     * Keeps the active and inactive date filters in line with the show-wearers choice. On every
     * change it unticks both date check boxes and clears all four date fields, then leaves enabled
     * only the check box that fits the new mode. The date fields become usable later, when that
     * box is ticked and its own listener enables them.
     */
    private class MyRBChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt) 
        {
            // Every property change of the group reaches this listener, so it acts only when the
            // source is the show-wearers group.
            if (evt.getSource()==btnGroupShowWearers)
            {
                cbOnlyFromActiveDate.setSelected(false);
                cbOnlyFromInactiveDate.setSelected(false);
                dfFromActiveDate.clearField();
                dfToActiveDate.clearField();
                dfFromInactiveDate.clearField();
                dfToInactiveDate.clearField();
                switch (btnGroupShowWearers.getSelectedValue())
                    {
                    // Active only: the active-date box becomes usable and every inactive-date
                    // control is locked.
                    case 1:
                        cbOnlyFromActiveDate.setEnabled(true);
                        cbOnlyFromInactiveDate.setEnabled(false);
                        dfFromInactiveDate.setEnabled(false);
                        dfToInactiveDate.setEnabled(false);
                        break;
                    // Inactive only: the mirror image of case 1, with the active-date controls
                    // locked.
                    case 2:
                        cbOnlyFromActiveDate.setEnabled(false);
                        dfFromActiveDate.setEnabled(false);
                        dfToActiveDate.setEnabled(false);
                        cbOnlyFromInactiveDate.setEnabled(true);
                        break;
                    // Both: every date control is locked. This matches actionOk, which sets
                    // selectionOnDate to false for any value other than 1 or 2.
                    case 3:
                        cbOnlyFromActiveDate.setEnabled(false);
                        dfFromActiveDate.setEnabled(false);
                        dfToActiveDate.setEnabled(false);
                        cbOnlyFromInactiveDate.setEnabled(false);
                        dfFromInactiveDate.setEnabled(false);
                        dfToInactiveDate.setEnabled(false);
                        break;
                    }
            }
        }
    }

    /**
     * Option model for the show-wearers radios. optionValues and optionText are parallel arrays: 1
     * is labelled activeOnly, 2 inactiveOnly and 3 Both. The model classes are static nested
     * classes, so each one loads its own bundle instead of reading the form's res.
     */
    private static class ShowWearersRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");
        ShowWearersRBBtnGroup()
        {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("activeOnly");
            optionValues[1] = 2;
            optionText[1] = res.getString("inactiveOnly");
            optionValues[2] = 3;
            optionText[2] = res.getString("Both");
        }
    }

    /**
     * Option model for customer owned: 1 Yes, 2 No, 3 Both. actionOk turns these into 'Y', 'N' and
     * 'B'.
     */
    private static class CustomerOwnedRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");
        CustomerOwnedRBBtnGroup()
        {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("Yes");
            optionValues[1] = 2;
            optionText[1] = res.getString("No");
            optionValues[2] = 3;
            optionText[2] = res.getString("Both");
        }
    }

    /**
     * Same values and labels as customer owned. actionOk maps them the same way and sends the
     * letter as PARAM_FREEOFCHARGE.
     */
    private static class FreeOfChargeRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");
        FreeOfChargeRBBtnGroup()
        {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("Yes");
            optionValues[1] = 2;
            optionText[1] = res.getString("No");
            optionValues[2] = 3;
            optionText[2] = res.getString("Both");
        }
    }

    /**
     * Only two options. The values 1 and 2 are reduced by one before they reach MyThread, where 0
     * means reportName and anything else reportNamePortrait.
     */
    private static class PrintLayoutRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");
    	PrintLayoutRBBtnGroup()
    	{
    		optionValues = new int[2];
    		optionText = new String[2];
    		optionValues[0] = 1;
    		optionText[0] = res.getString("Full");
    		optionValues[1] = 2;
    		optionText[1] = res.getString("Compact");
    	}
    }

    /**
     * 1 Unique, 2 Non_Unique, 3 Both. actionOk maps them to 'U', 'N' and 'B' for PARAM_SHOWITEMS.
     */
    private static class ItemsRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");
        ItemsRBBtnGroup()
        {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("Unique");
            optionValues[1] = 2;
            optionText[1] = res.getString("Non_Unique");
            optionValues[2] = 3;
            optionText[2] = res.getString("Both");
        }
    }

    /**
     * Uses the values 0, 1 and 2 instead of 1 to 3, so the layout fetches buttons 0 to 2 and a
     * disabled group can fall back to 0.
     */
    private static class GarmentsRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");
        GarmentsRBBtnGroup()
        {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("lblGarments1_text");
            optionValues[1] = 1;
            optionText[1] = res.getString("lblGarments2_text");
            optionValues[2] = 2;
            optionText[2] = res.getString("lblGarments3_text");
        }
    }

    /**
     * An inner, non-static class, so its filling constructor can read the form's res. It must
     * therefore be created after res is loaded.
     */
    private class SortOnComboModel extends DefaultComboBoxModel
    {
        /**
         * Leaves the model empty; the form only uses the String constructor.
         */
        public SortOnComboModel()
        {
        }

        /**
         * The argument is ignored and only selects this filling constructor. The entry order
         * defines PARAM_SORT: Wearer_Number is 1, Wearer_Search_Name 2, Wearer_Name 3,
         * Wearer_Admin 4 and Wearer_Cupboard 5.
         */
        public SortOnComboModel(String dummy)
        {
            addElement(res.getString("Wearer_Number"));
            addElement(res.getString("Wearer_Search_Name"));
            addElement(res.getString("Wearer_Name"));
            addElement(res.getString("Wearer_Admin"));
            addElement(res.getString("Wearer_Cupboard"));
        }
    }

    /**
     * Switches the finishing method range. Disabling clears both combos first. Enabling reloads
     * them and presets the widest span, from the first entry to the last. Example: with five
     * methods loaded, From shows index 0 and To index 4, so accepting them unchanged covers all
     * five.
     */
    private void setFinishingMethodSelectionEnabled(boolean enabled)
    {
        if (!enabled)
            {
                cmbFromFinishingMethod.clearField();
                cmbToFinishingMethod.clearField();
            }
        cmbFromFinishingMethod.setEnabled(enabled);
        cmbToFinishingMethod.setEnabled(enabled);
        if (enabled)
            {
                cmbFromFinishingMethod.refresh();
                cmbFromFinishingMethod.setSelectedIndex(0);
                cmbToFinishingMethod.refresh();
                cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
            }
    }

    /**
     * Switches the product range without prefilling anything. While it is on, actionOk requires
     * both products, unlike the combo ranges where an empty end counts as open.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
        if (!enabled)
            {
                srfFromProduct.clearField();
                srfToProduct.clearField();
            }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }

    /**
     * Clears the flag when the filter is switched off. actionOk reads the flag only while the
     * check box is ticked.
     */
    private void setFlagSelectionEnabled(boolean enabled)
    {
        if (!enabled)
            {
                cmbFlag.clearField();
            }
        cmbFlag.setEnabled(enabled);
    }

    /**
     * Same pattern as the function range, with the dispenser lists loaded for the customer ID.
     * Without a customer it returns after enabling the boxes and leaves them unloaded. The All box
     * stays locked while no customer is chosen, so the form itself never reaches that branch.
     */
    private void setGarmentDispenserSelectionEnabled(boolean enabled)
    {
        if (!enabled)
            {
                cmbFromGarmentDispenser.clearField();
                cmbToGarmentDispenser.clearField();
            }
        cmbFromGarmentDispenser.setEnabled(enabled);
        cmbToGarmentDispenser.setEnabled(enabled);
        if (enabled)
            {
                if (srfFromCustomer.getSelectedCustomer() == null)
                    {
                        return;
                    }
                cmbFromGarmentDispenser.refresh(srfFromCustomer.getSelectedCustomer().getID());
                cmbToGarmentDispenser.refresh(srfFromCustomer.getSelectedCustomer().getID());
                cmbFromGarmentDispenser.setSelectedIndex(0);
                cmbToGarmentDispenser.setSelectedIndex(cmbToGarmentDispenser.getModel().getSize() - 1);
            }
    }

    /**
     * Loads the wearer functions of the chosen customer and presets the span from the first to the
     * last entry. Disabling clears both boxes, so stale values cannot show when the range is
     * switched on again.
     */
    private void setFunctionSelectionEnabled(boolean enabled)
    {
        if (!enabled)
            {
                cmbFromFunction.clearField();
                cmbToFunction.clearField();
            }
        cmbFromFunction.setEnabled(enabled);
        cmbToFunction.setEnabled(enabled);
        if (enabled)
            {
                if (srfFromCustomer.getSelectedCustomer() == null)
                    {
                        return;
                    }
                cmbFromFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
                cmbToFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
                cmbFromFunction.setSelectedIndex(0);
                cmbToFunction.setSelectedIndex(cmbToFunction.getModel().getSize() - 1);
            }
    }

    /**
     * Employment range switch. Disabling drops the required flag before clearing, so the emptied
     * fields are not held to it. Enabling makes both fields required and prefills 1 to 5, which
     * lies inside the 1 to 9 range that actionOk accepts.
     */
    private void setEmploymentSelectionEnabled(boolean enabled)
    {
        if (!enabled)
            {
                fromEmployment.setNotNull(false);
                toEmployment.setNotNull(false);
                fromEmployment.clearField();
                toEmployment.clearField();
            }
        fromEmployment.setEnabled(enabled);
        toEmployment.setEnabled(enabled);
        if (enabled)
            {
                fromEmployment.setNotNull(true);
                toEmployment.setNotNull(true);
                fromEmployment.setValue(1L);
                toEmployment.setValue(5L);
            }
    }

    /**
     * Wearer range switch. Enabling makes both fields required and limits their search to the
     * selected customer. Disabling removes the required flag and the chosen wearers. If no
     * customer is chosen, enabling stops after setting the required flag and leaves the search
     * unfiltered.
     */
    private void setWearerSelectionEnabled(boolean enabled)
    {
        srfFromWearer.setEnabled(enabled);
        srfToWearer.setEnabled(enabled);
        if (!enabled)
            {
                srfFromWearer.setNotNull(false);
                srfToWearer.setNotNull(false);
                srfFromWearer.setPersistentObject(null);
                srfToWearer.setPersistentObject(null);
            }
        if (enabled)
            {
                srfFromWearer.setNotNull(true);
                srfToWearer.setNotNull(true);
                if (srfFromCustomer.getSelectedCustomer() == null)
                    {
                        return;
                    }
                srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
                srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
            }
    }

    /**
     * Department range switch. Enabling makes both combos required, reloads them for the selected
     * customer and presets the first and last entries; with three departments loaded, From shows
     * index 0 and To index 2. Disabling removes the required flag and the selection.
     */
    private void setDepartmentSelectionEnabled(boolean enabled)
    {
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (!enabled)
            {
                cmbFromDepartment.setNotNull(false);
                cmbToDepartment.setNotNull(false);
                cmbFromDepartment.setSelectedItem(null);
                cmbToDepartment.setSelectedItem(null);
            }
        if (enabled)
            {
                cmbFromDepartment.setNotNull(true);
                cmbToDepartment.setNotNull(true);
                if (srfFromCustomer.getSelectedCustomer() == null)
                    {
                        return;
                    }
                cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
                cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
                cmbFromDepartment.setSelectedIndex(0);
                cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
            }
    }

    /**
     * Disabling the garments group also forces its value to 0, so a disabled group always sends 0
     * as PARAM_SHOWGARMENTS. Enabling keeps whatever value is already selected.
     */
    private void setBtnGroupGarmentsEnabled(boolean enabled)
    {
        btnGroupGarments.setEnabled(enabled);
        if (!enabled)
            btnGroupGarments.setSelectedValue(0);
    }

    /**
     * Builds every control, wires the listeners that tie them together, lays them out and finally
     * applies fillDefaults. The two module checks run first and independently: a failure in one is
     * only logged, leaves its flag false and does not stop the form from being built.
     */
    public void initializeMainPanel() throws Exception
    {
        try
        {
        	hasTEMPASSIGNPOOLGARMENTS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TEMPASSIGNPOOLGARMENTS");        	
        }
        catch (Exception ex)
        {
        	ExceptionHandler.handleWithLogOnly(ex, "Cannot check module TEMPASSIGNPOOLGARMENTS");
        }
        
        try
        {
        	hasITEMDISPENSE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ITEMDISPENSE");        	
        }
        catch (Exception ex)
        {
        	ExceptionHandler.handleWithLogOnly(ex, "Cannot check module ITEMDISPENSE");
        }
        	
        // Loaded before any text is needed. The labels below, SortOnComboModel and the
        // constructor's setTitle all read it.
        res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");
        
        lblWearerSelection = new JABSFaddingLabel();
        lblWearerSelection.setText(res.getString("Wearer_Selection"));

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer"));

        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        // Choosing a customer in the field runs checkCustomerSelection, which resets the
        // customer-bound selections and unlocks them.
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                checkCustomerSelection();
            }
        });

        ((JTextField)srfFromCustomer.getEditor().getEditorComponent()).addFocusListener(new FocusAdapter()
        {
            // Leaving the customer editor runs the same check, so typing a customer and tabbing
            // away has the same effect as picking one. prevCustomerId keeps repeated calls for an
            // unchanged customer from resetting the ranges.
            public void focusLost(FocusEvent e)
            {
                checkCustomerSelection();

            }
        });

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("From_Department"));
        
        // Department combos are required while enabled; setDepartmentSelectionEnabled turns that
        // flag on and off together with the range.
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDepartment.setNotNull(true);
        
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("to"));

        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);
        
        // Links each From field to its To field through the base dialog's helper; the same call
        // follows every range pair below.
        linkFromToField(cmbFromDepartment, cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("All"));

        // All-box pattern: the range fields are enabled exactly when the box is unticked. The same
        // wiring repeats for wearers, employments, functions, dispensers, products and finishing
        // methods.
        cbAllDepartments.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        lblFromWearer = new JLabel();
        lblFromWearer.setText(res.getString("From_Wearer"));

        srfFromWearer = new JABSWearerEmploymentSearchField();
        srfFromWearer.setFilterForActive(false);
        srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToWearer = new JLabel();
        lblToWearer.setText(res.getString("to"));

        srfToWearer = new JABSWearerEmploymentSearchField();
        srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToWearer.setFilterForActive(false);
        
        linkFromToField(srfFromWearer, srfToWearer);

        cbAllWearers = new JABSCheckBox();
        cbAllWearers.setText(res.getString("All"));

        cbAllWearers.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setWearerSelectionEnabled(!cbAllWearers.isSelected());
            }
        });

        lblFromEmployment = new JLabel();
        lblFromEmployment.setText(res.getString("From_Employment"));

        fromEmployment = new JABSNumberTextField();
        // Employment fields accept only positive numbers here; the upper limit of 9 is enforced in
        // actionOk.
        fromEmployment.setPositive(true);
        fromEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        fromEmployment.setNotNull(true);

        lblToEmployment = new JLabel();
        lblToEmployment.setText(res.getString("to"));

        toEmployment = new JABSNumberTextField();
        toEmployment.setPositive(true);
        toEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        toEmployment.setNotNull(true);

        cbAllEmployments = new JABSCheckBox();
        cbAllEmployments.setText(res.getString("All"));

        cbAllEmployments.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setEmploymentSelectionEnabled(!cbAllEmployments.isSelected());
            }
        });

        lblFromFunction = new JLabel();
        lblFromFunction.setText(res.getString("From_Function"));

        cmbFromFunction = WearerFunctionComboBox.createComboBox();
        cmbFromFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToFunction = new JLabel();
        lblToFunction.setText(res.getString("to"));

        cmbToFunction = WearerFunctionComboBox.createComboBox();
        cmbToFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(cmbFromFunction, cmbToFunction);

        cbAllWearerFunctions = new JABSCheckBox();
        cbAllWearerFunctions.setText(res.getString("All"));

        cbAllWearerFunctions.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setFunctionSelectionEnabled(!cbAllWearerFunctions.isSelected());
            }
        });

        lblFromGarmentDispenser = new JLabel();
        lblFromGarmentDispenser.setText(res.getString("From_Garment"));

        cmbFromGarmentDispenser = GarmentDispenserComboBox.createComboBox();
        cmbFromGarmentDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToGarmentDispenser = new JLabel();
        lblToGarmentDispenser.setText(res.getString("to"));

        cmbToGarmentDispenser = GarmentDispenserComboBox.createComboBox();
        cmbToGarmentDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromGarmentDispenser, cmbToGarmentDispenser);
        
        cbAllGarmentDispensers = new JABSCheckBox();
        cbAllGarmentDispensers.setText(res.getString("All"));

        cbAllGarmentDispensers.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setGarmentDispenserSelectionEnabled(!cbAllGarmentDispensers.isSelected());
            }
        });

        cbOnlyWearersWithFlag = new JABSCheckBox();
        cbOnlyWearersWithFlag.setText(res.getString("cbOnlyWearersWithFlag_Text"));

        // Ticking means filter on a flag, so the flag combo follows the box state directly, not
        // its negation as with the All boxes.
        cbOnlyWearersWithFlag.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setFlagSelectionEnabled(cbOnlyWearersWithFlag.isSelected());
            }
        });

        cmbFlag = FlagComboBox.createComboBox();
        cmbFlag.refresh(1);
        cmbFlag.setNotNull(true);
        cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("Product_Selection"));

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));

        // Products are picked with search fields rather than combos and start out required.
        // checkCustomerSelection later limits their search to the chosen customer.
        srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
		srfFromProduct.setType('B');
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));

        srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
		srfToProduct.setType('B');
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(srfFromProduct, srfToProduct);
        
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));

        cbAllProducts.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("From_Finishing_Method"));

        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("to"));

        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
        
        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("All"));

        cbAllFinishingMethods.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
            }
        });

        lblCustomerOwned = new JLabel();
        lblCustomerOwned.setText(res.getString("Customer_Owned"));

        btnGroupCustomerOwned = new CustomerOwnedRBBtnGroup().createABSRBBtnGroup();
        // Changing customer owned re-evaluates the garments group, because Yes (value 1) disables
        // it. If the same customer is still chosen, prevCustomerId keeps the other selections from
        // being reset.
        btnGroupCustomerOwned.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                checkCustomerSelection();
            }
        });
        
        lblFreeOfCharge = new JLabel();
        lblFreeOfCharge.setText(res.getString("lblFreeOfCharge_text"));

        btnGroupFreeOfCharge = new FreeOfChargeRBBtnGroup().createABSRBBtnGroup();

        lblItems = new JLabel();
        lblItems.setText(res.getString("lblItems_text"));

        btnGroupItems = new ItemsRBBtnGroup().createABSRBBtnGroup();

        lblGarments = new JLabel();
        lblGarments.setText(res.getString("lblGarments_text"));

        btnGroupGarments = new GarmentsRBBtnGroup().createABSRBBtnGroup();

        lblPrintLayout = new JLabel();
        lblPrintLayout.setText(res.getString("lblPrintLayout_text"));

        btnGroupPrintLayout = new PrintLayoutRBBtnGroup().createABSRBBtnGroup();
        
        lblShow = new JLabel();
        lblShow.setText(res.getString("lblShow_text"));

        lblSort = new JLabel();
        lblSort.setText(res.getString("lblSort"));

        // Created after res is loaded, because the model's constructor reads the sort labels from
        // it.
        SortOnComboModel cmbSortOnModel = new SortOnComboModel("");
        cmbSortOn = new JComboBox(cmbSortOnModel);
        cmbSortOn.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        lblShowWearers = new JLabel();
        lblShowWearers.setText(res.getString("lblShowWearers"));

        btnGroupShowWearers = new ShowWearersRBBtnGroup().createABSRBBtnGroup();
        // The listener is attached here, before fillDefaults sets the initial show-wearers value
        // at the end of this method.
        btnGroupShowWearers.addPropertyChangeListener(new MyRBChangeListener());

        cbOnlyFromActiveDate = new JABSCheckBox();
        cbOnlyFromActiveDate.setText(res.getString("cbOnlyFromActiveDate_Text"));
        
        // Both date fields are cleared on every toggle, so unticking and ticking again always
        // starts with empty active dates, which actionOk then requires.
        cbOnlyFromActiveDate.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                dfFromActiveDate.clearField();
                dfToActiveDate.clearField();
                dfFromActiveDate.setEnabled(cbOnlyFromActiveDate.isSelected());
                dfToActiveDate.setEnabled(cbOnlyFromActiveDate.isSelected());
            }
        });

        dfFromActiveDate = new JABSDateField();
        // Required while the date filter is on. actionOk still checks each field for null itself,
        // so it can report which bound is missing.
        dfFromActiveDate.setNotNull(true);
        dfFromActiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        lblToActiveDate = new JLabel();
        lblToActiveDate.setText(res.getString("lblToActiveDate_Text"));

        dfToActiveDate = new JABSDateField();
        dfToActiveDate.setNotNull(true);
        dfToActiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        cbOnlyFromInactiveDate = new JABSCheckBox();
        cbOnlyFromInactiveDate.setText(res.getString("cbOnlyFromInactiveDate_Text"));

        // Same handling as for the active dates, applied to the inactive-date pair.
        cbOnlyFromInactiveDate.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                dfFromInactiveDate.clearField();
                dfToInactiveDate.clearField();
                dfFromInactiveDate.setEnabled(cbOnlyFromInactiveDate.isSelected());
                dfToInactiveDate.setEnabled(cbOnlyFromInactiveDate.isSelected());
            }
        });
        
        dfFromInactiveDate = new JABSDateField();
        dfFromInactiveDate.setNotNull(true);
        dfFromInactiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        lblToInactiveDate = new JLabel();
        lblToInactiveDate.setText(res.getString("lblToActiveDate_Text"));

        dfToInactiveDate = new JABSDateField();
        dfToInactiveDate.setNotNull(true);
        dfToInactiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        lblGarmentSelection = new JABSFaddingLabel();
        lblGarmentSelection.setText(res.getString("garment_Selection"));

        lblWearerDetailSelections = new JABSFaddingLabel();
        lblWearerDetailSelections.setText(res.getString("lblWearerDetailSelections_text"));

        lblLayoutOptions = new JABSFaddingLabel();
        lblLayoutOptions.setText(res.getString("lblLayoutOptions_text"));

        lblOptionalColumns = new JABSFaddingLabel();
        lblOptionalColumns.setText(res.getString("lblOptionalColumns_text"));

        lblPrintOptions = new JABSFaddingLabel();
        lblPrintOptions.setText(res.getString("print_Options"));

        cbDepartmentLevel = new JABSCheckBox();
        cbDepartmentLevel.setText(res.getString("Show_Department_Level"));

        cbPagePerWearer = new JABSCheckBox();
        cbPagePerWearer.setText(res.getString("Page_Break_Per_Wearer"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));

        cbShowOnlyGarmentsAtCustomer = new JABSCheckBox();
        cbShowOnlyGarmentsAtCustomer.setText(res.getString("cbShowOnlyGarmentsAtCustomer_Text"));

        cbShowOnlySubstitutes = new JABSCheckBox();
        cbShowOnlySubstitutes.setText(res.getString("cbShowOnlySubstitutes_Text"));

        cbShowIssueDate = new JABSCheckBox();
        cbShowIssueDate.setText(res.getString("cbShowIssueDate_Text"));

        cbNoOfWashes = new JABSCheckBox();
        cbNoOfWashes.setText(res.getString("cbNoOfWashes_Text"));

        cbNoOfReWashes = new JABSCheckBox();
        cbNoOfReWashes.setText(res.getString("cbNoOfReWashes_Text"));

        cbNoOfRepairs = new JABSCheckBox();
        cbNoOfRepairs.setText(res.getString("cbNoOfRepairs_Text"));

        cbLastScanDate = new JABSCheckBox();
        cbLastScanDate.setText(res.getString("cbLastScanDate_Text"));

        cbGrade = new JABSCheckBox();
        cbGrade.setText(res.getString("cbGrade_Text"));

        cbShowChargeMethod = new JABSCheckBox();
        cbShowChargeMethod.setText(res.getString("cbShowChargeMethod_Text"));

        cbShowFlagCode = new JABSCheckBox();
        cbShowFlagCode.setText(res.getString("cbShowFlagCode_Text"));

        cbShowFinMeth = new JABSCheckBox();
        cbShowFinMeth.setText(res.getString("cbShowFinMeth_Text"));

        cbCustomerLanguage = new JABSCheckBox();
        cbCustomerLanguage.setText(res.getString("Only_Print_for"));

        cbLastInscanDate = new JABSCheckBox();
        cbLastInscanDate.setText(res.getString("cbLastInscanDate_Text"));
        // Keeps the two scan-date columns exclusive. Ticking last inscan date clears and locks
        // last scan date; unticking only unlocks it, so last scan date has to be ticked again by
        // hand.
        cbLastInscanDate.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                if (cbLastInscanDate.isSelected())
                {
                    cbLastScanDate.setSelected(false);
                    cbLastScanDate.setEnabled(false);
                }
                else
                {
                    cbLastScanDate.setEnabled(true);
                }
            }
        });
        
        // Main grid: the wearer heading with rows for customer, departments and wearers, then the
        // product heading with the product and finishing method rows, and the tabbed pane last.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addFilledComponent(lblWearerSelection, 1, 1, 9, 1, 2);
        
        mainPanel.addComponent(lblFromCustomer, 2, 1);
        mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);

        mainPanel.addComponent(lblFromDepartment, 3, 1);
        mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 3, 5);
        mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);

        mainPanel.addComponent(lblFromWearer, 4, 1);
        mainPanel.addComponent(srfFromWearer, 4, 2, 3, 1);
        mainPanel.addComponent(lblToWearer, 4, 5);
        mainPanel.addComponent(srfToWearer, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllWearers, 4, 9, 1, 1);

        mainPanel.addFilledComponent(lblProductSelections, 9, 1, 9, 1, 2);

        mainPanel.addComponent(lblFromProduct, 10, 1);
        mainPanel.addComponent(srfFromProduct, 10, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 10, 5);
        mainPanel.addComponent(srfToProduct, 10, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 10, 9, 1, 1);

        mainPanel.addComponent(lblFromFinishingMethod, 11, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, 11, 2, 3, 1);
        mainPanel.addComponent(lblToFinishingMethod, 11, 5);
        mainPanel.addComponent(cmbToFinishingMethod, 11, 6, 3, 1);
        mainPanel.addComponent(cbAllFinishingMethods, 11, 9, 1, 1);

        // ************** tabbed pane
        tabbedPane = new JTabbedPane();

        // Row counter for the miscellaneous tab. The post-increment on the last component of a row
        // moves to the next row, so inserting a control only needs its own line++ in the right
        // place.
        int line;

        //***************************** tab miscellaneous **********************
        ABSGridBagPanel miscellaneousPanel = new ABSGridBagPanel();
        line = 1;
        
        miscellaneousPanel.addFilledComponent(lblGarmentSelection, line++, 1, 9, 1, 2);

        miscellaneousPanel.addComponent(lblCustomerOwned, line, 1);
        // Buttons are fetched by their option value: 1 to 3 for this group and 0 to 2 for the
        // garments group.
        miscellaneousPanel.addComponent(btnGroupCustomerOwned.getRBButton(1), line, 2, 1, 1);
        miscellaneousPanel.addComponent(btnGroupCustomerOwned.getRBButton(2), line, 3, 1, 1);
        miscellaneousPanel.addComponent(btnGroupCustomerOwned.getRBButton(3), line, 4, 1, 1);
        miscellaneousPanel.addComponent(cbShowOnlyGarmentsAtCustomer, line++, 5, 3, 1);

        miscellaneousPanel.addComponent(lblFreeOfCharge, line, 1);
        miscellaneousPanel.addComponent(btnGroupFreeOfCharge.getRBButton(1), line, 2, 1, 1);
        miscellaneousPanel.addComponent(btnGroupFreeOfCharge.getRBButton(2), line, 3, 1, 1);
        miscellaneousPanel.addComponent(btnGroupFreeOfCharge.getRBButton(3), line, 4, 1, 1);
        miscellaneousPanel.addComponent(cbShowOnlySubstitutes, line++, 5, 3, 1);

        miscellaneousPanel.addComponent(lblItems, line, 1);
        miscellaneousPanel.addComponent(btnGroupItems.getRBButton(1), line, 2, 1, 1);
        miscellaneousPanel.addComponent(btnGroupItems.getRBButton(2), line, 3, 1, 1);
        miscellaneousPanel.addComponent(btnGroupItems.getRBButton(3), line++, 4, 1, 1);

        miscellaneousPanel.addComponent(lblGarments, line, 1);
        miscellaneousPanel.addComponent(btnGroupGarments.getRBButton(0), line, 2, 1, 1);
        miscellaneousPanel.addComponent(btnGroupGarments.getRBButton(1), line, 3, 1, 1);
        miscellaneousPanel.addComponent(btnGroupGarments.getRBButton(2), line++, 4, 1, 1);

        miscellaneousPanel.addFilledComponent(lblPrintOptions, line++, 1, 9, 1, 2);

        miscellaneousPanel.addComponent(lblSort, line, 1);
        miscellaneousPanel.addComponent(cmbSortOn, line, 2, 3, 1);
        miscellaneousPanel.addComponent(cbSelections, line++, 5, 3, 1);

        miscellaneousPanel.addComponent(cbDepartmentLevel, line, 2, 3, 1);
        miscellaneousPanel.addComponent(cbPreview, line++, 5, 3, 1);

        miscellaneousPanel.addComponent(cbPagePerWearer, line, 2, 3, 1);
        miscellaneousPanel.addComponent(cbCustomerLanguage, line++, 5, 3 ,1);
        
        //***************************** tab wearer ******************************
        ABSGridBagPanel wearerPanel = new ABSGridBagPanel();
        // The wearer tab holds the customer-bound ranges that checkCustomerSelection resets, the
        // show-wearers radios with their date filters, and the flag filter.
        wearerPanel.addFilledComponent(lblWearerDetailSelections, 1, 1, 9, 1, 2);

        wearerPanel.addComponent(lblFromEmployment, 2, 1);
        wearerPanel.addComponent(fromEmployment, 2, 2, 3, 1);
        wearerPanel.addComponent(lblToEmployment, 2, 5);
        wearerPanel.addComponent(toEmployment, 2, 6, 3, 1);
        wearerPanel.addComponent(cbAllEmployments, 2, 9, 1, 1);

        wearerPanel.addComponent(lblFromFunction, 3, 1);
        wearerPanel.addComponent(cmbFromFunction, 3, 2, 3, 1);
        wearerPanel.addComponent(lblToFunction, 3, 5);
        wearerPanel.addComponent(cmbToFunction, 3, 6, 3, 1);
        wearerPanel.addComponent(cbAllWearerFunctions, 3, 9, 1, 1);
        
        wearerPanel.addComponent(lblFromGarmentDispenser, 4, 1);
        wearerPanel.addComponent(cmbFromGarmentDispenser, 4, 2, 3, 1);
        wearerPanel.addComponent(lblToGarmentDispenser, 4, 5);
        wearerPanel.addComponent(cmbToGarmentDispenser, 4, 6, 3, 1);
        wearerPanel.addComponent(cbAllGarmentDispensers, 4, 9, 1, 1);

        // Each show-wearers radio shares its row with the date filter it controls: active dates
        // beside button 1, inactive dates beside button 2, and nothing beside Both.
        wearerPanel.addComponent(lblShowWearers, 5, 1, 1, 1);
        wearerPanel.addComponent(btnGroupShowWearers.getRBButton(1), 5, 2, 1, 1);
        wearerPanel.addComponent(cbOnlyFromActiveDate, 5, 3, 2, 1);
        wearerPanel.addComponent(dfFromActiveDate, 5, 6, 1, 1);
        wearerPanel.addComponent(lblToActiveDate, 5, 7, 1, 1);
        wearerPanel.addComponent(dfToActiveDate, 5, 8, 1, 1);
        wearerPanel.addComponent(btnGroupShowWearers.getRBButton(2), 6, 2, 1, 1);
        wearerPanel.addComponent(cbOnlyFromInactiveDate, 6, 3, 2, 1);
        wearerPanel.addComponent(dfFromInactiveDate, 6, 6, 1, 1);
        wearerPanel.addComponent(lblToInactiveDate, 6, 7, 1, 1);
        wearerPanel.addComponent(dfToInactiveDate, 6, 8, 1, 1);
        wearerPanel.addComponent(btnGroupShowWearers.getRBButton(3), 7, 2, 1, 1);

        wearerPanel.addComponent(cbOnlyWearersWithFlag, 8, 2, 1, 1);
        wearerPanel.addComponent(cmbFlag, 8, 3, 6, 1);

        //***************************** tab layout ******************************
        ABSGridBagPanel layoutPanel = new ABSGridBagPanel();
        // Layout tab: the Full/Compact radios, then the optional column boxes in columns, with
        // last scan date and last inscan date placed near each other.
        layoutPanel.addFilledComponent(lblLayoutOptions, 1, 1, 9, 1, 2);

        layoutPanel.addComponent(lblPrintLayout, 2, 1);
        layoutPanel.addComponent(btnGroupPrintLayout.getRBButton(1), 2, 2, 1, 1);
        layoutPanel.addComponent(btnGroupPrintLayout.getRBButton(2), 3, 2, 1, 1);

        layoutPanel.addFilledComponent(lblOptionalColumns, 4, 1, 9, 1, 2);

        layoutPanel.addComponent(lblShow, 5, 1, 1, 1);
        layoutPanel.addComponent(cbShowIssueDate, 5, 2, 1, 1);
        layoutPanel.addComponent(cbNoOfWashes, 6, 2, 1, 1);
        layoutPanel.addComponent(cbNoOfReWashes, 7, 2, 1, 1);
        layoutPanel.addComponent(cbNoOfRepairs, 8, 2, 1, 1);
        layoutPanel.addComponent(cbLastScanDate, 5, 6, 1, 1);
        layoutPanel.addComponent(cbGrade, 6, 6, 1, 1);
        layoutPanel.addComponent(cbShowChargeMethod, 7, 6, 1, 1);
        layoutPanel.addComponent(cbShowFinMeth, 8, 6, 1, 1);
        layoutPanel.addComponent(cbShowFlagCode, 5, 7, 1, 1);
        layoutPanel.addComponent(cbLastInscanDate, 6, 7, 1, 1);
        
        // Tab order is miscellaneous, wearer, layout; the tab titles come from the bundle.
        tabbedPane.addTab(res.getString("tabMiscellaneos"), miscellaneousPanel);
        tabbedPane.addTab(res.getString("tabWearer"), wearerPanel);
        tabbedPane.addTab(res.getString("tabLayout"), layoutPanel);

        // add tabbedPane to mainPanel
        mainPanel.addFilledComponent(tabbedPane, 12, 1, 9, 1, 1);

        // Must stay last, because it sets values on controls created above, including the
        // show-wearers group whose listener is already attached.
        fillDefaults();
    }

    /**
     * Validates the selections in screen order and stops at the first problem with an error dialog
     * and false. Each ticked All box is replaced by a wide default range, each empty combo end by
     * an open bound, and the radio values become the letters and numbers the report expects. It
     * then resolves the language, starts a MyThread with copies of everything and returns true
     * without waiting for the report.
     */
    public boolean actionOk()
    {
        long minCustomerNo;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minWearerNo;
        long maxWearerNo;
        int minEmployment;
        int maxEmployment;
        String minFunctionCode;
        String maxFunctionCode;
        String minGarmentDispenser;
        String maxGarmentDispenser;
        String minProductCode;
        String maxProductCode;
        String minFinishingMethodCode;
        String maxFinishingMethodCode;
        char customerOwned;
        char freeOfCharge;
        char items;
        int garments;
        boolean departmentLevel;
        boolean pagePerWearer;
        boolean preview;
        boolean selections;
        int sortOn;
        int showWearers;
        boolean selectionOnDate;
        Date minDate;
        Date maxDate;
        String languageCode;
        boolean showOnlyGarmentsAtCustomer;
        boolean filterOnFlag;
        String flagCode;
        boolean showOnlySubstitutes;
        boolean showIssueDate;
        boolean noOfWashes;
        boolean noOfReWashes;
        boolean noOfRepairs;
        boolean lastScanDate;
        boolean grade;
        boolean showChargeMethod;
        boolean showFlagCode;
        boolean showFinMeth;
        boolean lastInscanDate;

        // Default date bounds, sent when no date filter is used. Only the active-only and
        // inactive-only branches below replace them, and only when their date box is ticked.
        // Calendar months count from 0, so 11 is December; the current time of day stays in both
        // values.
        Calendar cal = Calendar.getInstance();
        cal.set(1900, 1, 1);
        minDate = new Date(cal.getTime().getTime());
        cal.set(2099, 11, 31);
        maxDate = new Date(cal.getTime().getTime());

        // A customer is mandatory; every other customer-bound range depends on it.
        if (srfFromCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer_must"), res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        // The report receives the customer number, not the ID that the server calls use.
        minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

        if (!cbAllDepartments.isSelected())
            {
                if (cmbFromDepartment.getSelectedItem() == null)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                // Department bounds are compared as numbers. Example: From 20 and To 10 fails with
                // Maximum_Department1, while equal numbers pass.
                minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();

                if (cmbToDepartment.getSelectedItem() == null)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
                if (maxDepartmentCode < minDepartmentCode)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
            }
        else
            {
                // All departments sends the span 0 to 999999.
                minDepartmentCode = 0;
                maxDepartmentCode = 999999;
            }

        if (!cbAllWearers.isSelected())
            {
                if (srfFromWearer.getPersistentObject() == null)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Minimum_Wearer_must"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);

                        return false;
                    }
                // The wearer bounds come from the wearer behind each chosen employment, so two
                // employments of the same wearer give equal min and max.
                minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();


                if (srfToWearer.getPersistentObject() == null)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_must"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();

                if (maxWearerNo < minWearerNo)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer1"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
            }
        else
            {
                // All wearers sends the span 0 to 999999999999.
                minWearerNo = 0;
                maxWearerNo = 999999999999L;
            }

        if (!cbAllEmployments.isSelected())
            {
                // The field value is cast to int before the 1 to 9 checks. Example: From 3 and To
                // 2 pass both limit checks but fail with Maximum_Employment1; 0 or 10 fail the
                // limit checks first.
                minEmployment = (int)fromEmployment.getValue();
                if ((minEmployment < 1)
                    || (minEmployment > 9))
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Minimum_Employment"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                maxEmployment = (int)toEmployment.getValue();
                if ((maxEmployment < 1)
                    || (maxEmployment > 9))
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                if (maxEmployment < minEmployment)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment1"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
            }
        else
            {
                // All employments sends 0 to 9, a wider span than the 1 to 9 a user may enter.
                minEmployment = 0;
                maxEmployment = 9;
            }

        if (!cbAllWearerFunctions.isSelected())
            {
                // An empty From combo becomes the open lower bound " " and an empty To combo the
                // open upper bound "ZZZZZZ". The same rule applies to garment dispensers and
                // finishing methods.
                if (cmbFromFunction.getSelectedItem() != null)
                    {
                        minFunctionCode = ((WearerFunction)cmbFromFunction.getSelectedItem()).getCode();
                    }
                else
                    {
                        minFunctionCode = " ";
                    }
                if (cmbToFunction.getSelectedItem() != null)
                    {
                        maxFunctionCode = ((WearerFunction)cmbToFunction.getSelectedItem()).getCode();
                    }
                else
                    {
                        maxFunctionCode = "ZZZZZZ";
                    }
                // Codes are compared as strings, character by character. From "B1" and To "A9"
                // fails because 'B' sorts after 'A', while From "10" and To "9" passes because '1'
                // sorts before '9'.
                if (minFunctionCode.compareTo(maxFunctionCode) > 0)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_Function"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
            }
        else
            {
                minFunctionCode = " ";
                maxFunctionCode = "ZZZZZZ";
            }

        if (!cbAllGarmentDispensers.isSelected())
            {
                if (cmbFromGarmentDispenser.getSelectedItem() != null)
                    {
                        minGarmentDispenser = ((GarmentDispenser)cmbFromGarmentDispenser.getSelectedItem()).getCode();
                    }
                else
                    {
                        minGarmentDispenser = " ";
                    }
                if (cmbToGarmentDispenser.getSelectedItem() != null)
                    {
                        maxGarmentDispenser = ((GarmentDispenser)cmbToGarmentDispenser.getSelectedItem()).getCode();
                    }
                else
                    {
                        maxGarmentDispenser = "ZZZZZZ";
                    }
                if (minGarmentDispenser.compareTo(maxGarmentDispenser) > 0)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Garment_Dispenser"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
            }
        else
            {
                minGarmentDispenser = " ";
                maxGarmentDispenser = "ZZZZZZ";
            }

        // With the box ticked and no flag chosen, OK is refused. With the box unticked, " " goes
        // out as the flag code together with false.
        filterOnFlag = cbOnlyWearersWithFlag.isSelected();
        if (filterOnFlag)
            {
                if (cmbFlag.getSelectedItem() == null)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("msgFlag"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                flagCode = ((Flag)cmbFlag.getSelectedItem()).getCode();
            }
        else
            {
                flagCode = " ";
            }

        // Products have no open ends: both must be chosen while the range is on, and they are then
        // ordered by their code strings.
        if (!cbAllProducts.isSelected())
            {
                if (srfFromProduct.getSelectedProduct() == null)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_must"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);

                        return false;
                    }
                minProductCode = srfFromProduct.getSelectedProduct().getCode();

                if (srfToProduct.getSelectedProduct() == null)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_must"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                maxProductCode = srfToProduct.getSelectedProduct().getCode();

                if (minProductCode.compareTo(maxProductCode) > 0)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
            }
        else
            {
                minProductCode = " ";
                maxProductCode = "ZZZZZZ";
            }

        if (!cbAllFinishingMethods.isSelected())
            {
                if (cmbFromFinishingMethod.getSelectedItem() != null)
                    {
                        minFinishingMethodCode = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
                    }
                else
                    {
                        minFinishingMethodCode = " ";
                    }
                if (cmbToFinishingMethod.getSelectedItem() != null)
                    {
                        maxFinishingMethodCode = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
                    }
                else
                    {
                        maxFinishingMethodCode = "ZZZZZZ";
                    }
                if (minFinishingMethodCode.compareTo(maxFinishingMethodCode) > 0)
                    {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Finishing_Method1"), res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
            }
        else
            {
                minFinishingMethodCode = " ";
                maxFinishingMethodCode = "ZZZZZZ";
            }

        // Radio values become letters: 1 gives 'Y', 2 gives 'N' and anything else 'B'. Free of
        // charge uses the same mapping; items uses 'U', 'N' and 'B'.
        if (btnGroupCustomerOwned.getSelectedValue() == 1)
            {
                customerOwned = 'Y';
            }
        else if (btnGroupCustomerOwned.getSelectedValue() == 2)
            {
                customerOwned = 'N';
            }
        else
            {
                customerOwned = 'B';
            }

        if (btnGroupFreeOfCharge.getSelectedValue() == 1)
            {
                freeOfCharge = 'Y';
            }
        else if (btnGroupFreeOfCharge.getSelectedValue() == 2)
            {
                freeOfCharge = 'N';
            }
        else
            {
                freeOfCharge = 'B';
            }

        if (btnGroupItems.getSelectedValue() == 1)
            {
                items = 'U';
            }
        else if (btnGroupItems.getSelectedValue() == 2)
            {
                items = 'N';
            }
        else
            {
                items = 'B';
            }

        // Passed unchanged: 0 whenever the group is disabled, otherwise the chosen 0, 1 or 2.
        garments = btnGroupGarments.getSelectedValue();

        // Combo index 0 to 4 becomes sort code 1 to 5.
        sortOn = cmbSortOn.getSelectedIndex() + 1;

        // Only the date filter that belongs to the chosen mode is read and validated. For Both
        // (3), selectionOnDate is false and the wide default dates remain.
        showWearers = btnGroupShowWearers.getSelectedValue();
        switch (showWearers)
            {
            case 1:
                selectionOnDate = cbOnlyFromActiveDate.isSelected();
                if (selectionOnDate)
                    {
                        if (dfFromActiveDate.getDate() == null)
                            {
                                JOptionPane.showMessageDialog(this, res.getString("msgMinActiveDate"), res.getString("Error"),
                                                              JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        // Presence is checked with getDate, but the value sent is the SQL date. A
                        // range whose From date is after its To date is refused; equal dates pass.
                        minDate = dfFromActiveDate.getSQLDate();
                        
                        if (dfToActiveDate.getDate() == null)
                            {
                                JOptionPane.showMessageDialog(this, res.getString("msgMaxActiveDate"), res.getString("Error"),
                                                              JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        maxDate = dfToActiveDate.getSQLDate();
                        
                        if (minDate.compareTo(maxDate) > 0)
                            {
                                JOptionPane.showMessageDialog(this, res.getString("msgMaxActiveDate1"), res.getString("Error"),
                                                              JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                    }
                break;
            case 2:
                selectionOnDate = cbOnlyFromInactiveDate.isSelected();
                if (selectionOnDate)
                    {
                        if (dfFromInactiveDate.getDate() == null)
                            {
                                JOptionPane.showMessageDialog(this, res.getString("msgMinInactiveDate"), res.getString("Error"),
                                                              JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        minDate = dfFromInactiveDate.getSQLDate();
                        
                        if (dfToInactiveDate.getDate() == null)
                            {
                                JOptionPane.showMessageDialog(this, res.getString("msgMaxInactiveDate"), res.getString("Error"),
                                                              JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        maxDate = dfToInactiveDate.getSQLDate();
                        
                        if (minDate.compareTo(maxDate) > 0)
                            {
                                JOptionPane.showMessageDialog(this, res.getString("msgMaxInactiveDate1"), res.getString("Error"),
                                                              JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                    }
                break;
            default:
                selectionOnDate = false;
                break;
            }

        departmentLevel = cbDepartmentLevel.isSelected();

        pagePerWearer = cbPagePerWearer.isSelected();

        preview = cbPreview.isSelected();

        selections = cbSelections.isSelected();

        showOnlyGarmentsAtCustomer = cbShowOnlyGarmentsAtCustomer.isSelected();

        showOnlySubstitutes = cbShowOnlySubstitutes.isSelected();

        showIssueDate = cbShowIssueDate.isSelected();

        showFlagCode = cbShowFlagCode.isSelected();

        showFinMeth = cbShowFinMeth.isSelected();

        noOfWashes = cbNoOfWashes.isSelected();

        noOfReWashes = cbNoOfReWashes.isSelected();

        noOfRepairs = cbNoOfRepairs.isSelected();

        lastScanDate = cbLastScanDate.isSelected();

        grade = cbGrade.isSelected();

        showChargeMethod = cbShowChargeMethod.isSelected();
        
        lastInscanDate = cbLastInscanDate.isSelected();
        
        boolean useCustomerLanguage=cbCustomerLanguage.isSelected();
        // An empty string means no language found yet. The customer lookup may fill it; otherwise
        // the fallback below does.
        languageCode="";
        if (cbCustomerLanguage.isSelected())
        {
            Language custLang=null;
            try
            {
                // A server failure is reported and treated as no customer language, which leads to
                // the fallback.
                custLang=ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(srfFromCustomer.getSelectedCustomer().getID());
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
                custLang=null;
            }

            if (custLang!=null)
                languageCode=custLang.getCode();
        }
        // Fallback: the user's current language if its descriptions are translated, otherwise the
        // plant's language. That object is reloaded through the server by ID before its code is
        // read; if the reload fails, the code of the object already held is used.
        if ("".equals(languageCode))
        {
            Language language=null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            {
                language=ABSSettings.getCurrentLanguage();
            }
            else
            {
                language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            
            try
            {
                language=(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }        
            
            languageCode=language.getCode();
        }
		
		try
		{
		    // Every value is worked out here on the calling thread and copied into the thread
		    // object, so the report work never reads the form's controls. The layout value is
		    // lowered by one: Full (1) becomes 0 and Compact (2) becomes 1.
		    new MyThread(minCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo,
                         maxWearerNo, minEmployment, maxEmployment, minFunctionCode,
                         maxFunctionCode, minGarmentDispenser, maxGarmentDispenser,
                         minProductCode, maxProductCode, minFinishingMethodCode,
                         maxFinishingMethodCode, customerOwned, freeOfCharge,
                         items, garments, showWearers, departmentLevel, pagePerWearer, preview, selections,
                         useCustomerLanguage,languageCode, sortOn, selectionOnDate, minDate,
                         maxDate, showOnlyGarmentsAtCustomer,
                         filterOnFlag, flagCode, showOnlySubstitutes, showIssueDate, noOfWashes,
                         noOfReWashes, noOfRepairs, lastScanDate, grade, showChargeMethod, showFlagCode, showFinMeth, btnGroupPrintLayout.getSelectedValue()-1, lastInscanDate).start();
		    
			// True means the report was started, not that it printed. Errors inside MyThread are
			// handled there and do not change this result.
			return true;
		}
		catch (Exception e)
		{
			// Reached when building or starting the thread throws; the error is reported and false
			// is returned.
			ExceptionHandler.handle(e);
			return false;
		}
    }

    // Invoked when Customer selection is changed (new customer selected or customer field cleared)
    public void checkCustomerSelection()
    {
        // No customer: every customer-bound range goes back to All and is locked, and the product
        // search gets -1L in place of a customer ID. Only the module flags decide whether the
        // garments group is usable, because there is no customer to ask about pool garments.
        if (srfFromCustomer.getSelectedCustomer() == null)
            {
                cbAllDepartments.setSelected(true);
                cbAllWearers.setSelected(true);
                cbAllEmployments.setSelected(true);
                cbAllWearerFunctions.setSelected(true);
                cbAllGarmentDispensers.setSelected(true);

                setDepartmentSelectionEnabled(false);
                setWearerSelectionEnabled(false);
                setEmploymentSelectionEnabled(false);
                setFunctionSelectionEnabled(false);
                setGarmentDispenserSelectionEnabled(false);

                cbAllDepartments.setEnabled(false);
                cbAllWearers.setEnabled(false);
                cbAllEmployments.setEnabled(false);
                cbAllWearerFunctions.setEnabled(false);
                cbAllGarmentDispensers.setEnabled(false);
                
                srfFromProduct.setFilterForCustomer(-1L);
                srfToProduct.setFilterForCustomer(-1L);
                
                setBtnGroupGarmentsEnabled(btnGroupCustomerOwned.getSelectedValue() != 1 && (hasTEMPASSIGNPOOLGARMENTS || hasITEMDISPENSE));            
                
                prevCustomerId = 0;
            }
        else
        {
            // A different customer, or the first one after none: the customer-bound ranges go back
            // to All with their All boxes unlocked, products are filtered by the new customer, and
            // its ID is remembered. When the same customer comes again, for example after another
            // focus loss, this block is skipped and the user's ranges are kept.
            if (prevCustomerId != srfFromCustomer.getSelectedCustomer().getID())
            {
                cbAllDepartments.setSelected(true);
                cbAllWearers.setSelected(true);
                cbAllEmployments.setSelected(true);
                cbAllWearerFunctions.setSelected(true);
                cbAllGarmentDispensers.setSelected(true);

                setDepartmentSelectionEnabled(false);
                setWearerSelectionEnabled(false);
                setEmploymentSelectionEnabled(false);
                setFunctionSelectionEnabled(false);
                setGarmentDispenserSelectionEnabled(false);

                cbAllDepartments.setEnabled(true);
                cbAllWearers.setEnabled(true);
                cbAllEmployments.setEnabled(true);
                cbAllWearerFunctions.setEnabled(true);
                cbAllGarmentDispensers.setEnabled(true);
                
                srfFromProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
                srfToProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
                
                prevCustomerId = srfFromCustomer.getSelectedCustomer().getID();
            }
            
            boolean isPoolGarmentsTabEnabled;
            try
            {
                // Asked on every call, even for an unchanged customer. A server error is reported
                // and counts as not visible.
                isPoolGarmentsTabEnabled = ProxyAppServer.getInstance().getGarmentMgr().isPoolGarmentsTabVisible(srfFromCustomer.getSelectedCustomer().getID());
            }
            catch (ServerArchipelException e)
            {
                ExceptionHandler.handle(e);
                isPoolGarmentsTabEnabled = false;
            }            
            // The garments group is usable only when customer owned is not Yes and at least one of
            // the pool-garments tab, TEMPASSIGNPOOLGARMENTS or ITEMDISPENSE applies. Example:
            // customer owned Both, tab not visible and neither module present gives a disabled
            // group that sends 0.
            setBtnGroupGarmentsEnabled(btnGroupCustomerOwned.getSelectedValue() != 1 && (isPoolGarmentsTabEnabled || hasTEMPASSIGNPOOLGARMENTS || hasITEMDISPENSE));
        }
    }

    /**
     * Background worker that carries a copy of every choice made in actionOk. In run it fills the
     * report parameters and prints or previews the report, so the dialog does not wait while the
     * report is produced.
     */
    private class MyThread extends Thread 
    {
        long minCustomerNo;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minWearerNo;
        long maxWearerNo;
        int minEmployment;
        int maxEmployment;
        String minFunctionCode;
        String maxFunctionCode;
        String minGarmentDispenser;
        String maxGarmentDispenser;
        String minProductCode;
        String maxProductCode;
        String minFinishingMethodCode;
        String maxFinishingMethodCode;
        char customerOwned;
        char freeOfCharge;
        char items;
        int garments;
        boolean departmentLevel;
        boolean pagePerWearer;
        boolean preview;
        boolean selections;
        int sortOn;
        int showWearers;
        boolean selectionOnDate;
        Date minDate;
        Date maxDate;
        String languageCode;
        boolean showOnlyGarmentsAtCustomer;
        boolean filterOnFlag;
        String flagCode;
        boolean showOnlySubstitutes;
        boolean showIssueDate;
        boolean noOfWashes;
        boolean noOfReWashes;
        boolean noOfRepairs;
        boolean lastScanDate;
        boolean grade;
        boolean showChargeMethod;
        boolean showFlagCode;
        boolean showFinMeth;
        boolean lastInscanDate;
        /**
         * 0 selects reportName; any other value selects reportNamePortrait.
         */
        int printLayout;

        MyThread(long minCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minWearerNo,
                 long maxWearerNo, int minEmployment, int maxEmployment, String minFunctionCode,
                 String maxFunctionCode, String minGarmentDispenser, String maxGarmentDispenser,
                 String minProductCode, String maxProductCode, String minFinishingMethodCode,
                 String maxFinishingMethodCode, char customerOwned, char freeOfCharge,
                 char items, int garments, int showWearers, boolean departmentLevel, boolean pagePerWearer,
                 boolean preview, boolean selections,
                 boolean useCustomerLanguage, String languageCode, int sortOn, boolean selectionOnDate,
                 Date minDate, Date maxDate, boolean showOnlyGarmentsAtCustomer,
                 boolean filterOnFlag, String flagCode, boolean showOnlySubstitutes, boolean showIssueDate,
                 boolean noOfWashes, boolean noOfReWashes, boolean noOfRepairs, boolean lastScanDate,
                 boolean grade, boolean showChargeMethod, boolean showFlagCode, boolean showFinMeth,
                 int printLayout, boolean lastInscanDate) throws RemoteException
        {
            // Daemon thread, so a report that is still running does not keep the JVM alive on
            // exit.
            this.setDaemon(true);
            this.minCustomerNo = minCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minWearerNo = minWearerNo;
            this.maxWearerNo = maxWearerNo;
            this.minEmployment = minEmployment;
            this.maxEmployment = maxEmployment;
            this.minFunctionCode = minFunctionCode;
            this.maxFunctionCode = maxFunctionCode;
            this.minGarmentDispenser = minGarmentDispenser;
            this.maxGarmentDispenser = maxGarmentDispenser;
            this.minProductCode = minProductCode;
            this.maxProductCode = maxProductCode;
            this.minFinishingMethodCode = minFinishingMethodCode;
            this.maxFinishingMethodCode = maxFinishingMethodCode;
            this.customerOwned = customerOwned;
            this.freeOfCharge = freeOfCharge;
            this.items = items;
            this.garments = garments;
            this.showWearers = showWearers;
            this.departmentLevel = departmentLevel;
            this.pagePerWearer = pagePerWearer;
            this.preview = preview;
            this.selections = selections;
            this.languageCode = languageCode;
            this.sortOn = sortOn;
            this.selectionOnDate = selectionOnDate;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.showOnlyGarmentsAtCustomer = showOnlyGarmentsAtCustomer;
            this.filterOnFlag = filterOnFlag;
            this.flagCode = flagCode;
            this.showOnlySubstitutes = showOnlySubstitutes;
            this.showIssueDate = showIssueDate;
            this.noOfWashes = noOfWashes;
            this.noOfReWashes = noOfReWashes;
            this.noOfRepairs = noOfRepairs;
            this.lastScanDate = lastScanDate;
            this.grade = grade;
            this.showChargeMethod = showChargeMethod;
            this.showFlagCode = showFlagCode;
            this.showFinMeth = showFinMeth;
            this.printLayout = printLayout;
            this.lastInscanDate = lastInscanDate;

        }

        /**
         * Picks the report file, sets every parameter as a string and hands the engine to the
         * printing manager. Any exception is handled here on this thread, because nothing else
         * waits for its outcome.
         */
        public void run()
        {
            try
            {
                ReportEngineNew ren=null;
                if (printLayout == 0)
                    {
                        ren = new ReportEngineNew(reportName);
                    }
                else
                    {
                        ren = new ReportEngineNew(reportNamePortrait);
                    }
                
                // Every value goes through String.valueOf: booleans become "true" or "false",
                // chars a single letter such as "B", java.sql.Date values their yyyy-mm-dd form
                // and numbers their decimal text. Example: with all wearers, PARAM_MIN_WEARER is
                // "0" and PARAM_MAX_WEARER "999999999999".
                ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
                ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
                ren.setParameter("{?PARAM_MIN_EMPLOYMENT}", String.valueOf(minEmployment));
                ren.setParameter("{?PARAM_MAX_EMPLOYMENT}", String.valueOf(maxEmployment));
                ren.setParameter("{?PARAM_MIN_FUNCTION}", String.valueOf(minFunctionCode));
                ren.setParameter("{?PARAM_MAX_FUNCTION}", String.valueOf(maxFunctionCode));
                ren.setParameter("{?PARAM_MIN_DISPENSER}", String.valueOf(minGarmentDispenser));
                ren.setParameter("{?PARAM_MAX_DISPENSER}", String.valueOf(maxGarmentDispenser));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProductCode));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProductCode));
                ren.setParameter("{?PARAM_MIN_FINMETHOD}", String.valueOf(minFinishingMethodCode));
                ren.setParameter("{?PARAM_MAX_FINMETHOD}", String.valueOf(maxFinishingMethodCode));
                ren.setParameter("{?PARAM_OWNED}", String.valueOf(customerOwned));
                ren.setParameter("{?PARAM_SHOW_WEARERS}", String.valueOf(showWearers));
                ren.setParameter("{?PARAM_SHOW_ISSUEDATE}", String.valueOf(showIssueDate));
                ren.setParameter("{?PARAM_SHOW_NR_WASHES}", String.valueOf(noOfWashes));
                ren.setParameter("{?PARAM_SHOW_NR_REWASHES}", String.valueOf(noOfReWashes));
                ren.setParameter("{?PARAM_SHOW_NR_REPAIRS}", String.valueOf(noOfRepairs));
                ren.setParameter("{?PARAM_SHOW_LASTSCANDATE}", String.valueOf(lastScanDate));
                ren.setParameter("{?PARAM_SHOW_GRADE}", String.valueOf(grade));
                ren.setParameter("{?PARAM_SHOW_RENT}", String.valueOf(showChargeMethod));
                ren.setParameter("{?PARAM_SELECTION_ON_DATE}", String.valueOf(selectionOnDate));
                ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_TO_DATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_NEW_PAGE_PER_WEARER}", String.valueOf(pagePerWearer));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_SORT}", String.valueOf(sortOn));
                ren.setParameter("{?PARAM_SHOW_ONLY_GARMENTS_AT_CUST}", String.valueOf(showOnlyGarmentsAtCustomer));
                // The plant name and business unit ID are read from the current settings when the
                // thread runs, not taken from the copied values.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_BUSINESSUNITID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_FLAG}", String.valueOf(flagCode));
                ren.setParameter("{?PARAM_FILTER_ON_FLAG}", String.valueOf(filterOnFlag));
                ren.setParameter("{?PARAM_FREEOFCHARGE}", String.valueOf(freeOfCharge));
                ren.setParameter("{?PARAM_SHOWITEMS}", String.valueOf(items));
                ren.setParameter("{?PARAM_SHOWGARMENTS}", String.valueOf(garments));
                ren.setParameter("{?PARAM_SHOW_ONLY_SUBSTITUTES}", String.valueOf(showOnlySubstitutes));
                ren.setParameter("{?PARAM_SHOW_FLAGCODE}", String.valueOf(showFlagCode));
                ren.setParameter("{?PARAM_SHOW_FINMETH}", String.valueOf(showFinMeth));
                ren.setParameter("{?PARAM_SHOW_LASTINSCANDATE}", String.valueOf(lastInscanDate));
                
                // The preview flag taken from cbPreview chooses between printing directly and
                // opening a preview.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else 
                    PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }

    }
}
