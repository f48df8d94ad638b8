package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmbroideryColor;
import obvatia.bl.product.Color;
import obvatia.forms.product.ColorComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A descendant of {@link JABSPresentationObject} that displays the information
 * about a {@link EmbroideryColor}.
 */
public class JEmbroideryColor extends JABSPresentationObject {

    /**
     * Resource needed for i18n support.
     */
    private ABSResourceBundle res;

    private JLabel lblColor;

    private ColorComboBox cmbColor;

    private JLabel lblSequenceNumber;

    private JABSSpinField spSequenceNumber;

    /**
     * Customer used to limit the available colors; -1 for none.
     */
    private long customerID = -1L;

    public JEmbroideryColor() {
        this(-1l);
    }

    public JEmbroideryColor(long customerID) {
        setCurrentObject(new EmbroideryColor());
        this.customerID = customerID;
    }

    /**
     * Maps information from a {@link EmbroideryColor} to the graphic
     * components.
     * 
     * @param po
     *            a {@link PersistentObject}. Must be a
     *            {@link EmbroideryColor}
     */
    protected void mapObjectToScreen(PersistentObject po) {
        EmbroideryColor embroiderycolor = (EmbroideryColor) po;
        EmblemTemplateLine emblemTemplateLine = (EmblemTemplateLine) getParentObject();

        // getFirstAvailableSequenceNumber reads the same parent, so returning here also keeps that
        // lookup from running without one.
        if (null == emblemTemplateLine) {
            /* Nothing to show without a parent emblem template line */
            return;
        }
        // The combo is refilled for this customer before the stored color is selected. With -1 no
        // customer is applied.
        cmbColor.refreshForEmbroideryAndCustomerId(this.customerID);
        cmbColor.setSelectedItem(embroiderycolor.getColor());

        // mode 1: adding a new color
        if (getMode() == 1) {
            // One more than the highest sequence number already on the parent line. For example,
            // existing 1, 4 and 2 give 5. With no colors yet it gives 1.
            int m = getFirstAvailableSequenceNumber();
            // The spinner only accepts 1 to 99, so a suggestion of 100 or more is not set and the
            // spinner keeps its current value.
            if (m <= 99) {
                spSequenceNumber.setIntValue(m);
            }
        } else {
            // Outside add mode, the stored sequence number is shown unchanged.
            spSequenceNumber.setIntValue(embroiderycolor.getSequenceNumber());
        }

    }

    /**
     * Maps information from the graphic components to a
     * {@link EmbroideryColor}.
     * 
     * @param po
     *            a {@link PersistentObject}. Must be a
     *            {@link EmbroideryColor}
     */
    protected void mapScreenToObject(PersistentObject po) {
        EmbroideryColor embroiderycolor = (EmbroideryColor) po;
        EmblemTemplateLine emblemTemplateLine = (EmblemTemplateLine) getParentObject();
        // The parent line is set on every mapping, so the color always points at the form's
        // current parent.
        embroiderycolor.setEmblemTemplateLine(emblemTemplateLine);
        embroiderycolor.setColor((Color) cmbColor.getSelectedItem());
        embroiderycolor.setSequenceNumber(spSequenceNumber.getIntValue());

        /* When parent is being added, we set the DBFlag as I. */
        if (((JDataEntryDialog) getParentDataEntryForm()).isAnyParentInAddMode()) {
            embroiderycolor.setDbFlag('I');
            getParentPresObj().setSomethingChanged(true);
        }
    }

    /**
     * Loads the object given by its id through the garment manager.
     */
    public PersistentObject load(long oID) throws java.lang.Exception {
        return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(oID,
                EmbroideryColor.class);
    }

    /**
     * Updates the current object through the garment manager.
     */
    public void store() throws java.lang.Exception {
        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Creates the current object in the database through the garment manager.
     */
    public void create() throws java.lang.Exception {
        PersistentObject po = getCurrentObject();
        // The id returned by the manager is written back onto the same object, so later store or
        // remove calls use it.
        po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
    }

    /**
     * Deletes the current object in the database through the garment manager.
     */
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(),
                EmbroideryColor.class);
    }

    /**
     * Initialization of the graphic components.
     */
    protected void initialize() {

        res = ABSResourceBundle.getBundle("EmblemTemplate_Res");

        lblColor = new JLabel();
        lblColor.setText(res.getString("color_Text"));

        cmbColor = ColorComboBox.createComboBox();
        cmbColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // A color has to be chosen for the form to pass the base validation.
        cmbColor.setNotNull(true);
        lblColor.setLabelFor(cmbColor);

        lblSequenceNumber = new JLabel();
        lblSequenceNumber.setText(res.getString("lblSequenceNumber_Text"));

        spSequenceNumber = new JABSSpinField();
        spSequenceNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Range 1 to 99. The add-mode suggestion in mapObjectToScreen is limited to this same
        // range.
        spSequenceNumber.setMinMaxValues(1, 99);
        lblSequenceNumber.setLabelFor(spSequenceNumber);

    }

    /**
     * Position of the graphic components.
     */
    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblSequenceNumber, 1, 1);
        gridBagPanel.addComponent(spSequenceNumber, 1, 2);
        gridBagPanel.addComponent(lblColor, 2, 1);
        gridBagPanel.addComponent(cmbColor, 2, 2);

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.WEST);
    }

    /**
     * Scans the parent's colors for the highest sequence number and returns that plus one. It
     * expects a non-null parent whose color list is not null.
     */
    private int getFirstAvailableSequenceNumber() {
        EmblemTemplateLine emblemTemplateLine = (EmblemTemplateLine) getParentObject();
        ArrayList list = emblemTemplateLine.getEmbroideryColors();
        int max = 0;
        for (Iterator i = list.iterator(); i.hasNext();) {

            int t = ((EmbroideryColor) i.next()).getSequenceNumber();
            // Only the maximum matters, so gaps left by deleted colors are not reused.
            max = max < t ? t : max;
        }
        return 1 + max;
    }

    /**
     * Overwritten method to validate the embroidery color
     * 
     * @return true if valid
     */
    protected boolean validateObject() {
        // Base validation runs first, and its failure is returned before the sequence-number
        // check.
        if (!super.validateObject())
            return false;

        // Test if there was a duplicated sequence number (modes 1 and 4)
        if (getMode() == 1 || getMode() == 4) {
            EmbroideryColor embroideryColor = (EmbroideryColor) getCurrentObject();
            EmblemTemplateLine emblemTemplateLine = (EmblemTemplateLine) getParentObject();
            ArrayList list = emblemTemplateLine.getEmbroideryColors();
            for (Iterator i = list.iterator(); i.hasNext();) {
                EmbroideryColor item = (EmbroideryColor) i.next();
                // This compares the current object's sequence number with every color in the
                // parent's list. The first match shows a message and stops the save.
                if (embroideryColor.getSequenceNumber() == item.getSequenceNumber()) {
                    JOptionPane.showMessageDialog(this, res.getString("duplicateSequenceNumberMessage"));
                    return false;
                }
            }

        }
        return true;
    }
}
