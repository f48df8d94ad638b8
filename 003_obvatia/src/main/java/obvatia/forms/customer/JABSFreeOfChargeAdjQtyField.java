/*
 * Shows a right-aligned, read-only free of charge quantity and opens a
 * FreeOfChargeAdjustmentsDialog listing the adjustments behind it.
 * setProductListPerDistributionPoint is the main entry point: it takes the adjustment list and the
 * quantity from the given object and, once the dialog's adjustment panel exists, loads the object
 * into it and marks it as unchanged. The dialog is created lazily in openDialog and takes its
 * access level and mode from the parent data entry form. Quantity changes are announced as a
 * "text" property change.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.models.customer.FreeOfChargeAdjustmentTableModel;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Field showing the free of charge quantity; opens a dialog with the free of charge adjustments.
 */

public class JABSFreeOfChargeAdjQtyField extends JABSExternalField
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("JABSFreeOfChargeAdjQtyField_Res");

    /**
     * Only used when no parent data entry form was given; see getParentPO.
     */
    protected PersistentObject parentPO;
    protected JABSPresentationObject parentDataEntryForm;

    /**
     * Taken from the product list object or set directly; null until either happens.
     */
    private ArrayList freeOfChargeQuantityAdjustments = null;
    private long freeOfChargeQuantity = 0;
    private ProductListPerDistributionPoint productListPerDistributionPoint = null;

    /**
     * JABSFreeOfChargeAdjQtyField
     *
     * @param parentDataEntryForm JABSPresentationObject
     */
    public JABSFreeOfChargeAdjQtyField(JABSPresentationObject parentDataEntryForm)
    {
        this.parentDataEntryForm = parentDataEntryForm;
        this.setEnabled(true);
        this.setHorizontalAlignment(RIGHT);
    }

    /**
     * openDialog
     */
    public void openDialog()
    {
        // The dialog is built on first opening only, and the stored product list object is then
        // applied again so the new dialog's panel is loaded with it.
        if (dialog == null)
        {
            setDialog(createDialog());
            setProductListPerDistributionPoint(productListPerDistributionPoint);
        }
        super.openDialog();
    }

    /**
     * setParentPO
     *
     * @param parentPO PersistentObject
     */
    public void setParentPO(PersistentObject parentPO)
    {
        this.parentPO = parentPO;
    }

    /**
     * getParentPO
     *
     * @return PersistentObject
     */
    public PersistentObject getParentPO()
    {
        // The parent form's current object takes precedence over parentPO.
        if (parentDataEntryForm != null)
        {
            return parentDataEntryForm.getCurrentObject();
        } else
        {
            return this.parentPO;
        }
    }

    public long getFreeOfChargeQuantity()
    {
        return this.freeOfChargeQuantity;
    }

    /**
     * setFreeOfChargeQuantity
     *
     * @param freeOfChargeQuantity long
     */
    public void setFreeOfChargeQuantity(long freeOfChargeQuantity)
    {
        long oldValue = this.freeOfChargeQuantity;
        this.freeOfChargeQuantity = freeOfChargeQuantity;
        this.setText(String.valueOf(freeOfChargeQuantity));
        repaint();
        // Through java.beans property change support, listeners are notified only when the old and
        // new quantities differ.
        firePropertyChange("text", oldValue, freeOfChargeQuantity);
    }

    /**
     * createDialog
     *
     * @return FreeOfChargeAdjustmentsDialog
     */
    public FreeOfChargeAdjustmentsDialog createDialog()
    {
        try
        {
            // Needs a non-null parent form for access level and mode; any exception is printed and
            // null is returned.
            dialog = new FreeOfChargeAdjustmentsDialog(parentDataEntryForm.getAccessLevel(), new FreeOfChargeAdjustmentTableModel(), this);
            ((FreeOfChargeAdjustmentsDialog) dialog).setMode(parentDataEntryForm.getMode()); // make in line with product list per distr looks
            return (FreeOfChargeAdjustmentsDialog) dialog;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * closeDialog
     */
    public void closeDialog()
    {
        if (dialog != null)
        {
            ((FreeOfChargeAdjustmentsDialog) dialog).actionCancel();
        }
    }

    /**
     * setEditable
     *
     * @param aFlag boolean
     */
    public void setEditable(boolean aFlag)
    {
    }

    /**
     * isEditable
     *
     * @return boolean
     */
    public boolean isEditable()
    {
        // Always false, so the quantity is shown only through setFreeOfChargeQuantity.
        return false;
    }

    /**
     * centerDialog
     *
     * @param jFrame JFrame
     */
    public void centerDialog(JFrame jFrame)
    {
        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = jFrame.getSize();

        // Clamping to the screen size affects only the computed position; the window keeps its
        // size. Example: a 800x600 window on a 1920x1080 screen is placed at (560, 240).
        if (frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width)
        {
            frameSize.width = screenSize.width;
        }
        jFrame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * getProductListPerDistributionPoint
     *
     * @return ProductListPerDistributionPoint
     */
    public ProductListPerDistributionPoint getProductListPerDistributionPoint()
    {
        return productListPerDistributionPoint;
    }

    /**
     * setProductListPerDistributionPoint
     *
     * @param plpdp ProductListPerDistributionPoint
     */
    public void setProductListPerDistributionPoint(ProductListPerDistributionPoint plpdp)
    {
        this.productListPerDistributionPoint = plpdp;
        // A null argument only clears the stored object; the adjustment list and the shown
        // quantity stay as they were.
        if (plpdp != null)
        {
            freeOfChargeQuantityAdjustments = (ArrayList) plpdp.getAllFreeOfChargeAdjustments();

            // The panel is loaded only when the dialog and its adjustment panel already exist;
            // otherwise openDialog applies the object later.
            if (dialog != null && ((FreeOfChargeAdjustmentsDialog) dialog).jFreeOfChargeAdjustments != null)
            {
                ((FreeOfChargeAdjustmentsDialog) dialog).jFreeOfChargeAdjustments.setMode(parentDataEntryForm.getMode()); // make in line with product list per distr looks
                plpdp.setAllFreeOfChargeAdjustments(freeOfChargeQuantityAdjustments);
                ((FreeOfChargeAdjustmentsDialog) dialog).jFreeOfChargeAdjustments.setCurrentObject((PersistentObject) plpdp);
                ((FreeOfChargeAdjustmentsDialog) dialog).jFreeOfChargeAdjustments.setSomethingChanged(false);
                ((FreeOfChargeAdjustmentsDialog) dialog).enableSaveExitButtons(false);
            }
            // Shows the object's quantity and fires the property change.
            setFreeOfChargeQuantity(plpdp.getFreeOfChargeQuantity());
        }
    }

    /**
     * refreshFrequency
     */
    public void refreshFrequency()
    {
        // Passes the current product list object to the dialog; nothing happens before the dialog
        // exists.
        if (dialog != null)
        {
            ((FreeOfChargeAdjustmentsDialog) dialog).refreshFrequency(productListPerDistributionPoint);
        }
    }

    /**
     * getAllFreeOfChargeAdjustments
     *
     * @return ArrayList
     */
    public ArrayList getAllFreeOfChargeAdjustments()
    {
        return freeOfChargeQuantityAdjustments;
    }

    /**
     * setAllFreeOfChargeAdjustments
     *
     * @param freeOfChargeAdjustments ArrayList
     */
    public void setAllFreeOfChargeAdjustments(ArrayList freeOfChargeAdjustments)
    {
        // Replaces the list only; neither the product list object nor the shown quantity is
        // updated.
        freeOfChargeQuantityAdjustments = freeOfChargeAdjustments;
    }

}
