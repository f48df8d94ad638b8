package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.scan.UniqueORPack;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class JReturnToStock extends obvatia.swing.JABSPresentationObject implements obvatia.util.ABSProcessListener
{
    /**
     * Zero means return to stock is allowed. Any other value is a blocking code: -1 comes from
     * checkPLPC, -4 means no passive stock recording, and -6 is the merchandise buyout case.
     */
    private int returnToStockAvailable = 0;
    /**
     * Zero means ragging is allowed. -5 blocks it for status 30 items outside stays 10 and 20.
     */
    private int ragAvailable = 0;

    private transient ABSResourceBundle res;
    /** Displays name of the product. */
    JABSRedisplayField txtProduct;
    /** Displays size of the product. */
    JABSRedisplayField txtSize;
    /** Displays code and name of the supplier for the unique item. */
    JABSRedisplayField txtSupplier;
    /** Displays customer. */
    JABSRedisplayCustomer txtCustomerU;
    /** Displays wearer if one available. */
    JABSRedisplayField txtWearerU;
    /** Displays last scan date. */
    JABSDateField txtLastScanDate;
    /** Displays if the item is customer owned. */
    JTextField txtCustomerOwned;
    /** Displays age in weeks. */
    JABSRedisplayField txtAgeInWeeks;
    /** Displays total number of washes. */
    JABSRedisplayField txtNoWashes;
    /** Displays reason code description or code. */
    JABSButton btnReason;
    /** Back end of the display reason code. */
    ReasonCodeComboBox cmbReason;
    /** Displays residual value. */
    JABSRealTextField txtResidualValue;
    /** Displays calculated residual value. */
    JABSRealTextField txtCalculatedValue;
    /** Group of return to stock/rag option buttons */
    ABSRBBtnGroup btnReturnToStock;
    /** Indicates if the item is related to the customer. */
    JABSCheckBox cbRelatedToCustomer;
    /** Used for selection new grade */
    QualityGradeComboBox cmbStockGrade;
    /** Used with cmbSize */
    JLabel lblSize;
    /** Selection of new size */
    SizeDefinitionComboBox cmbSize;
    /** Used with cmbWaist */
    JLabel lblWaist;
    /** Selection of new waist (pants) */
    JABSComboBox cmbWaist;
    /** Used with cmbLength */
    JLabel lblLength;
    /** Selection of new length (pants) */
    JABSComboBox cmbLength;
    /** Button for selecting the rag reason. */
    JABSButton btnRagReason;
    /** Backend of the button to select reasons for ragging. */
    RagReasonComboBox cmbRagReason;
    /** If the residual value is calculated linearly. */
    JABSCheckBox cbLinearDepreciation;
    JABSOKButton btnReturn;
    /** Button work order. */
    JABSButton btnWorkOrder;

    /** Age of the item in weeks. */
    int ageInWeeks;
    /** UniqueItem to handle*/
    UniqueItem uniqueitem;
    /** Default grade for the unique item in scanning process */
    QualityGrade defaultGrade;
    /** Indicates if the item is pants. */
    boolean pants;
    /** Indicates if the unique item is related to the customer. */
    boolean isRelatedCustomer;
    /** Optional size selection. */
    SizeDefinitionComboBox cmbSizeNU;
    ReasonCode prevReasonCode;
    RagReason prevRagReason;
    /** Indicates if a loss charge applies. */
    boolean lossCharge;
    /**
     * Last chosen action, reused as the default selection for the next item. 1 is the
     * return-to-stock button and 2 is the rag button.
     */
    int prevAction = 1;

    /** Label for displaying route information. */
    JLabel lblRoute;
    /** Route information. */
    JABSRedisplayField txtRoute;
    /** Displays the current quality grade. */
    private JABSRedisplayField txtCurrentGrade;
    /** label for easy care residual value */
    private JLabel lblEasyCareResidualValueU;
    @LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
    private boolean hasMerchandiseBuyoutCharge;
    /** Settings for return to stock. */
    private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();

    @Override
    protected void mapObjectToScreen(PersistentObject po)
    {
        // Both availability codes are reset for every item, so a blocking code from the previous
        // item does not carry over.
        returnToStockAvailable = 0;
        ragAvailable = 0;
        uniqueitem = (UniqueItem)po;
        // A null item clears and disables the size and date controls, shows the plain size combo
        // instead of waist/length, and stops before any other field is touched.
        if (uniqueitem == null)
        {
            //no item
            cmbSize.setSelectedItem(null);
            cmbSize.setEnabled(false);
            lblWaist.setVisible(false);
            cmbWaist.setVisible(false);
            lblLength.setVisible(false);
            cmbLength.setVisible(false);
            lblSize.setVisible(true);
            cmbSize.setVisible(true);
            if (cmbSizeNU != null)
            {
                cmbSizeNU.setSelectedItem(null);
                cmbSizeNU.setEnabled(false);
            }
            txtLastScanDate.setEnabled(false);
            btnWorkOrder.setEnabled(false);
            putModifications();
            return;
        }

        //name of the product
        if (uniqueitem.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null)
            txtProduct.setText(uniqueitem.getProduct().getCode(),
                               uniqueitem.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        else
            txtProduct.setText(uniqueitem.getProduct().getCode());

        //size
        if (uniqueitem.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null)
            txtSize.setText(uniqueitem.getSizeDefinition().getCode(),
                            uniqueitem.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        else
            txtSize.setText(uniqueitem.getSizeDefinition().getCode());

        //supplier
        txtSupplier.setText(String.valueOf(uniqueitem.getUniqueItemFixedInfo().getSupplier().getSupplierNumber()),
                            uniqueitem.getUniqueItemFixedInfo().getSupplier().getName());
        //customer
        txtCustomerU.setCustomer(uniqueitem.getCustomer());

        // Pool item value 2 is the only case where the cast to UniqueItemNonPool is made. Other
        // values leave the wearer field untouched.
        if (uniqueitem.getPoolItem() == 2)
        {
            UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueitem;
            //wearer
            txtWearerU.setText("");
            if (uinp.getWearerEmployment() != null && uinp.getWearerEmployment().getWearer() != null)
            {
                Wearer wearer = uinp.getWearerEmployment().getWearer();
                txtWearerU.setText(String.valueOf(wearer.getWearerNumber()), wearer.getFullName());
            }
        }

        //last scan date
        if (uniqueitem.getLastScanDate() != null)
            txtLastScanDate.setDate(new java.sql.Date(uniqueitem.getLastScanDate().getTime()));
        else
            txtLastScanDate.setDate(null);

        txtLastScanDate.setEnabled(false);

        lossCharge = ReturnToStockHelper.determineLossCharge(uniqueitem);
        if (ReturnToStockHelper.determineCustomerRelated(uniqueitem))
        {
            //item is customer related
            isRelatedCustomer = true;
            cbRelatedToCustomer.setSelected(true);
            cbRelatedToCustomer.setEnabled(uniqueitem.getLeaseWeeks() != null &&
                                           uniqueitem.getLeaseWeeks().intValue() == 0);
        }
        else
        {
            isRelatedCustomer = false;
            cbRelatedToCustomer.setSelected(false);
            cbRelatedToCustomer.setEnabled(uniqueitem.getCustomer() != null);
        }
        if (uniqueitem.isCustomerOwned())
        {
            txtCustomerOwned.setVisible(true);
            txtCustomerOwned.setText(res.getString("txtCustomerOwned_Text"));
        }
        else
            txtCustomerOwned.setVisible(false);

        // The route label and field are shown only when scanning by route. With any other setting
        // the route lookups below are skipped entirely.
        lblRoute.setVisible(returnToStockSettings.isSsSCANBYROUTE());
        txtRoute.setVisible(returnToStockSettings.isSsSCANBYROUTE());
        if (returnToStockSettings.isSsSCANBYROUTE())
        {
            Route r = null;
            // For stay type 1, stay 20, the route shown is the last outbound route. Otherwise it
            // is the planned outbound route, which may be replaced below.
            if (uniqueitem.getStay() != null && uniqueitem.getStay().getStayType() == 1 &&
                uniqueitem.getStay().getStayNr() == 20)
            {
                try
                {
                    if (uniqueitem.getUniqueItemRoute() != null)
                        r = uniqueitem.getUniqueItemRoute().getLastOutRoute();

                    if (r != null)
                    {
                        try
                        {
                            // The driving day is reloaded through the customer manager before its
                            // description is read further down. A failure here is reported to the
                            // user, while the outer catch only logs.
                            r.setDrivingDay((obvatia.bl.customer.Day)ProxyAppServer.getInstance()
                                            .getCustomerMgr().genericLoad(r.getDrivingDay().getID(),
                                                                          obvatia.bl.customer.Day.class));
                        }
                        catch (Exception e)
                        {
                            ExceptionHandler.handle(e);
                        }
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
            }
            else if (uniqueitem.getUniqueItemRoute() != null)
            {
                try
                {
                    if (uniqueitem.getUniqueItemRoute().getPlannedOutRoute() != null)
                    {
                        // Route details are fetched again from the server by item id rather than
                        // taken from the item's own route object.
                        UniqueItemRoute uir = (UniqueItemRoute)ProxyAppServer.getInstance().getScanMgr().getRouteItemInformation(po.getID());
                        r = uir.getPlannedOutRoute();
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
                // With internal calculation, the next route stop for the customer after the
                // planned delivery date wins over the planned route. -1 stands for "no customer"
                // when the item has none.
                if (returnToStockSettings.hasINTERNALCALC())
                {
                    try
                    {
                        //first check next time for customer from the route stop where it was planned for delivery
                        RouteStop rs = ProxyAppServer.getInstance().getContractMgr().getNextRouteStopForCustomer(
                                                                  ABSUtil.fromDateToLong(uniqueitem.getPlannedDeliveryDate()),
                                                                  uniqueitem.getCustomer() != null ? uniqueitem.getCustomer().getID() : -1L,
                                                                  -1L, 2, true, -2L);
                        if (rs != null)
                            r = rs.getRoute();
                    }
                    catch (Exception e)
                    {
                        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                    }
                }
            }
            // When no route could be found, the route field is not written. A failing day lookup
            // still shows the route number, with an empty day.
            if (r != null)
            {
                String sDay = "";
                try
                {
                    // Any failure while reading the day description is only logged, so the route
                    // number is still shown.
                    sDay = r.getDrivingDay().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }
                catch (Exception e2)
                {
                    ExceptionHandler.handleWithLogOnly(e2, e2.getMessage());
                }
                txtRoute.setText(String.valueOf(r.getRouteNumber()), sDay);
            }
        }

        //age of the item
        try
        {
            ageInWeeks = ProxyAppServer.getInstance().getReturnToStockMgr().determineAgeInWeeks(uniqueitem);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        txtAgeInWeeks.setText(String.valueOf(ageInWeeks));
        //washes total
        txtNoWashes.setText(String.valueOf(uniqueitem.getWashesTotal()));
        

        putModifications();

        // Both theoretical grades are computed after putModifications. The boolean says whether
        // the item has lease weeks.
        determineTheoreticalGradeForAgeInWeeks(ageInWeeks, uniqueitem.getLeaseWeeks() != null);
        //theoretical grade for max. no of washes
        determineTheoreticalGradeForMaxWashes(uniqueitem.getWashesTotal(), uniqueitem.getLeaseWeeks() != null);

        //residual value
        if (uniqueitem.isCustomerOwned() || uniqueitem.getStatus().getCode().equals("25") ||
            (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1))
        {
            txtResidualValue.setEnabled(false);
            txtCalculatedValue.setEnabled(false);
        }
        else
        {
            // The residual value can be edited only for items without lease weeks. Under VEN, it
            // can also be edited only when linear depreciation is not ticked.
            txtResidualValue.setEnabled(uniqueitem.getLeaseWeeks() == null &&
                                        (!returnToStockSettings.isVEN() || !cbLinearDepreciation.isSelected()));
            double resVal = determineResidualValue(uniqueitem);
            txtResidualValue.setValue(resVal);
            txtCalculatedValue.setEnabled(false);
            // The calculated value mirrors the residual value as it was first determined, so later
            // manual edits can be compared against it.
            txtCalculatedValue.setValue(txtResidualValue.getValue());
        }

        if (uniqueitem.getUniqueItemFixedInfo().getQualityGrade() != null)
            txtCurrentGrade.setText(uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getCode() + " | " +
                                    uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getDescription(ABSSettings.getCurrentLanguage()));

        // Defect grade categories are offered only for products that use them. Otherwise only new
        // and used grades are listed.
        if (uniqueitem.getProduct().isUseGradeCategoryDefect())
            cmbStockGrade.refresh();
        else
            cmbStockGrade.refreshOnlyForNewAndUsed();

        // The default grade is determined once and then kept for later items, because it is not
        // cleared when a new item is mapped. Setting 0 enables this automatic choice.
        if (returnToStockSettings.getSsSHOWDEFAULTRETURNGRADE() == 0 && defaultGrade == null)
            defaultGrade = ReturnToStockHelper.determineNextGrade(uniqueitem);//determine it automatically only if not disabled in settings

        cmbStockGrade.setSelectedItem(ReturnToStockHelper.determineReturnGrade(uniqueitem));
        // Runs the grade-selection handler so that everything depending on the grade follows the
        // preselected return grade.
        actionStockGradeSelected();

        propertyChange(null);
        // The size list is reloaded for the item's product before the size controls are filled
        // from it.
        cmbSize.refresh(uniqueitem.getProduct().getID(), false);
        // An item counts as pants only when its size has both a width and a length. In that case
        // waist and length replace the single size combo.
        if (uniqueitem.getSizeDefinition().getWidth() != null && uniqueitem.getSizeDefinition().getLength() != null)
        {
            //pants
            lblSize.setVisible(false);
            cmbSize.setVisible(false);
            lblWaist.setVisible(true);
            cmbWaist.setVisible(true);
            lblLength.setVisible(true);
            cmbLength.setVisible(true);
            ((WaistLengthComboModel)cmbWaist.getModel()).setDataArray(((ABSPOTableModel)cmbSize.getModel()).getDataArray());
            cmbWaist.setEnabled(true);
            cmbWaist.setSelectedItem(uniqueitem.getSizeDefinition().getWidth());
            cmbLength.setEnabled(true);
            if (cmbWaist.getSelectedItem() != null)
                ((WaistLengthComboModel)cmbLength.getModel()).refresh(((SizeDefinition)cmbWaist.getSelectedItem()).getWidth(),
                    ((ABSPOTableModel)cmbSize.getModel()).getDataArray());
            else
                ((WaistLengthComboModel)cmbLength.getModel()).setDataArray(null);
            cmbLength.setSelectedItem(uniqueitem.getSizeDefinition());
            pants = true;
        }
        else
        {
            //other
            lblWaist.setVisible(false);
            cmbWaist.setVisible(false);
            lblLength.setVisible(false);
            cmbLength.setVisible(false);
            lblSize.setVisible(true);
            cmbSize.setVisible(true);
            cmbSize.setSelectedItem(uniqueitem.getSizeDefinition());
            pants = false;
        }



        // checkPLPC decides whether return to stock is possible; -1 means it is not.
        returnToStockAvailable = checkPLPC(uniqueitem);

        //no rag for items with status 30 in other stays
        if (uniqueitem.getStatus() != null && "30".equals(uniqueitem.getStatus().getCode()))
            if ((uniqueitem.getStay() != null) && uniqueitem.getStay().getStayNr() != 10 &&
                uniqueitem.getStay().getStayNr() != 20)
                ragAvailable = -5;

        // Button 1, return to stock, is disabled only for the checkPLPC code -1.
        btnReturnToStock.getRBButton(1).setEnabled(returnToStockAvailable != -1);
        //return to stock not allowed: offer rag
        if (returnToStockAvailable == -1 && uniqueitem.getCustomer() != null && ragAvailable != -5 &&
            !uniqueitem.getStatus().getCode().equals("25") &&
            ! (uniqueitem.getStatus().getCode().equals("10") && hasAdvancedPickingModule() && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1))
        {
            btnReturnToStock.getRBButton(2).setEnabled(true);
            btnReturnToStock.getRBButton(2).setSelected(true);
            JOptionPane.showMessageDialog(this, res.getString("msgNotAllowedReturnToStock"));
        }

        //No Stock recording
        if (uniqueitem.getProduct().isRecordPassiveStock() == false)
        {
            // This code is set after the rag offer above, so it only affects the checks that
            // follow.
            returnToStockAvailable = -4;
        }

        // When neither action is possible, the form is cancelled and the rest of the mapping is
        // skipped.
        if (returnToStockAvailable != 0 && ragAvailable != 0)
        {
            btnReturnToStock.getRBButton(1).setEnabled(false);
            btnReturnToStock.getRBButton(2).setEnabled(false);
            JOptionPane.showMessageDialog(this, res.getString("msgNoReturnToStockNoRag"));
            actionBtnCancelOnEDT();
            return;
        }
        else
        {
            // Merchandise buyout items with code -6 are forced to rag with both buttons locked,
            // and only when the licence module is present.
            if (hasMerchandiseBuyoutCharge && isCustomerMBYO())
            {
                if (returnToStockAvailable == -6)
                {
                    btnReturnToStock.setSelectedValue(2);
                    btnReturnToStock.getRBButton(1).setEnabled(false);
                    btnReturnToStock.getRBButton(2).setEnabled(false);
                    JOptionPane.showMessageDialog(this, res.getString("msgMBYOCannotBeReturnedToStock"));
                }
            }
        }

        // Grade and size stay fixed for status 25, and for status 10 when
        // confirm-pick-without-scan is 1.
        cmbStockGrade.setEnabled(!uniqueitem.getStatus().getCode().equals("25") &&
            ! (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1));
        cmbSize.setEnabled(!uniqueitem.getStatus().getCode().equals("25") &&
            ! (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1));
        cmbRagReason.setEnabled(false);
        // On touch screens the rag reason is chosen through the button instead of the combo, so
        // both start disabled here.
        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected())
            btnRagReason.setEnabled(false);



        // The previous action is reused only when return to stock is allowed. Otherwise rag,
        // button 2, is preselected.
        btnReturnToStock.setSelectedValue(returnToStockAvailable == 0 ? prevAction : 2);
        btnReturn.setEnabled(false);

        // stock room module: items without passive stock recording can only be ragged
        if (returnToStockSettings.hasSTOCKROOMMODULE())
        {
            // With the stock room module, products without passive stock recording are locked to
            // rag, provided rag was enabled at this point.
            if (!uniqueitem.getProduct().isRecordPassiveStock() && btnReturnToStock.getRBButton(2).isEnabled())
            {
                btnReturnToStock.setSelectedValue(2);
                btnReturnToStock.getRBButton(1).setEnabled(false);
                btnReturnToStock.getRBButton(2).setEnabled(false);
                JOptionPane.showMessageDialog(this, res.getString("msgNo_Stock_Recording"));
            }
        }


        //at least one action available
        if (returnToStockAvailable == 0 || ragAvailable == 0)
        {
            btnReturnToStock.getRBButton(1).setEnabled(true);
            btnReturnToStock.getRBButton(2).setEnabled(true);
            btnReturnToStock.setSelectedValue(prevAction);
            if (returnToStockAvailable != 0)
                btnReturnToStock.setSelectedValue(2);
            if (ragAvailable != 0)
                btnReturnToStock.setSelectedValue(1);
        }

        setDefaultReasonCode(null);
        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected())
        {
            btnReason.setEnabled(true);
            cmbReason.setEnabled(false);
        }
        else
            cmbReason.setEnabled(true);


        // Merchandise type 2 uses garment reasons and every other type uses linen reasons. The
        // easy care variants assume a customer and finishing method are present.
        if (uniqueitem.getProduct().getTypeOfMerchandise() == 2)
        {
            if (returnToStockSettings.hasEASYCARE())
                cmbReason.refreshGarmentReasonEasyCare("ReturnToStock",
                                                       uniqueitem.getCustomer().getID(),
                                                       uniqueitem.getProduct().getID(),
                                                       uniqueitem.getSizeDefinition().getID(),
                                                       uniqueitem.getFinishingMethod().getID());
            else
            {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("doNotLoadDescriptions", 1, Boolean.TRUE, 9);
                sc.addCondition("doNotLoadSortAdress", 1, Boolean.TRUE, 9);
                cmbReason.refreshGarmentReason("ReturnToStock", sc);
            }
        }
        else{
            if (returnToStockSettings.hasEASYCARE())
            {
                cmbReason.refreshLinenReasonEasyCare("ReturnToStock",
                                                     uniqueitem.getCustomer().getID(),
                                                     uniqueitem.getProduct().getID(),
                                                     uniqueitem.getSizeDefinition().getID(),
                                                     uniqueitem.getFinishingMethod().getID());

            }
            else
                cmbReason.refreshLinenReason("ReturnToStock");
        }

        // Customer-specific rag reasons are loaded only for customers that define them. Otherwise
        // the general list is loaded without descriptions.
        if (uniqueitem.getCustomer() != null && uniqueitem.getCustomer().isHasRagReasons())
        {
            cmbRagReason.refresh(true, "ReturnToStock", uniqueitem.getCustomer().getID());
        }
        else
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("doNotLoadDescriptions", 1, Boolean.TRUE, 9);
            cmbRagReason.refresh(true, "ReturnToStock", -1L, sc);
        }

        UniqueORPack uniqueOR = null;
        try
        {
            uniqueOR = ProxyAppServer.getInstance().getOrsMgr().isORPackContents(uniqueitem.getID(), true, false, true, true);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        // Rag batch reasons are loaded unless the item is inside an OR pack and the business unit
        // has an OR contents reason configured.
        if (uniqueOR == null || ABSSettings.getCurrentBusinessUnit().getORContentsReasonID() <= 0)
        {
            if (uniqueitem.getCustomer() != null && uniqueitem.getCustomer().isHasReasonCodes())
                cmbReason.refreshForRagBatch(null, false, uniqueitem.getCustomer().getID());
            else
                cmbReason.refreshForRagBatch(null, false);
        }

        // A default reason from the item flags is fetched only when the panel sits in a data entry
        // form. Otherwise the previous item's reason is reused.
        if (this.getParentDataEntryForm() != null)
        {
            ReasonCode rc = null;
            try
            {
                rc = ProxyAppServer.getInstance().getReturnToStockMgr().getDefaultReasonCodeFromFlags(uniqueitem);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }
            if (rc != null)
            {
                prevReasonCode = rc;
            }
        }

        cmbReason.setSelectedItem(prevReasonCode);
        cmbRagReason.setSelectedItem(prevRagReason);
        // The residual value is recalculated once a reason is preselected, so the value matches
        // that reason.
        if (cmbReason.getSelectedItem() != null)
        {
            double resVal = determineResidualValue(uniqueitem);
            txtResidualValue.setValue(resVal);
            txtCalculatedValue.setValue(txtResidualValue.getValue());
        }

        // If no rag reason was carried over, the rag reason of the parent return-to-stock form's
        // current item is used.
        if (cmbRagReason.getSelectedItem() == null)
        {
            //try to take it from the last time filled
            DataEntryFormIC parentDataEntryForm = this.getParentDataEntryForm();
            if (parentDataEntryForm != null && parentDataEntryForm instanceof ReturnToStockForm)
            {
                ReturnToStockForm returnToStockForm = (ReturnToStockForm)parentDataEntryForm;
                if (returnToStockForm.getJUniqueItem() != null)
                    cmbRagReason.setSelectedItem(returnToStockForm.getJUniqueItem().getRagReason());
            }
        }

        if (!uniqueitem.getProduct().isActive())
            JOptionPane.showMessageDialog(this, res.getString("msgProduct_is_not_active"));

        // Runs after all selections are in place, so action enabling sees the final reason, grade
        // and action.
        enableAction();
        displayReplacementPrice();
        reselectDefaultLocation(true);
        this.propertyChange(null);
        revalidate();
        btnWorkOrder.setEnabled(canEnableWorkOrder());

        if (returnToStockSettings.hasEASYCARE())
            lblEasyCareResidualValueU.setText(uniqueitem.isEasyCareResidualValue() ?
                                              res.getString("lblEasyCareYes") : res.getString("lblEasyCareNo"));

        // Items in an OR pack get only OR reasons, the configured OR reason is fixed, and rag is
        // forced. Other items get the reason controls enabled again, even on touch screens.
        if (ABSSettings.getCurrentBusinessUnit().getORContentsReasonID() > 0)
        {
            if (uniqueOR != null && ABSSettings.getCurrentBusinessUnit().getORContentsReasonID() > 0)
            {
                //disable reasons when is part of OR Contents
                btnReason.setEnabled(false);
                cmbReason.setEnabled(false);
                //load OR reasons only
                cmbReason.refreshORPack();
                cmbReason.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getORContentsReasonID());
                //select rag and enable the rag option
                selectRagAndEnableRagOption();
            }
            else
            {
                btnReason.setEnabled(true);
                cmbReason.setEnabled(true);
            }

        }
    }
}
