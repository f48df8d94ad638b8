/*
 * Edits a QualityTestTypePerBU, which links a quality test type to a business unit with a sequence
 * number. The persistence methods forward the current object, or its ID with the class, to the
 * product manager through ProxyAppServer. mapScreenToObject copies the chosen type and the number,
 * then takes the business unit from the screen's parent object, so that parent must be set before
 * the object is mapped. mapObjectToScreen shows only the type and the number.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.QualityTestType;
import obvatia.bl.product.QualityTestTypePerBU;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Screen for a quality test type of the current business unit and its sequence number.
 */
public class JQualityTestTypePerBU extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("QualityTestType_Res");
    protected QualityTestTypeComboBox cmbQualityTestType;
    protected JABSSpinField spSequenceNumber;

    public JQualityTestTypePerBU() {
        super();
        // A new QualityTestTypePerBU is the current object from the start, so the mapping casts
        // hold before any load.
        setCurrentObject(new QualityTestTypePerBU());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID from genericCreate is stored on the object, so later calls address the new row.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, QualityTestTypePerBU.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), QualityTestTypePerBU.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        QualityTestTypePerBU o = (QualityTestTypePerBU) po;
        o.setQualityTestType((QualityTestType) cmbQualityTestType.getSelectedItem());
        // The spin value is narrowed to short, so values outside -32768 to 32767 wrap; for
        // example, 40000 is stored as -25536.
        o.setSequenceNumber((short) spSequenceNumber.getIntValue());
        // The business unit has no field on screen; it comes from the parent object in
        // mapScreenToObjectBusinessUnit.
        mapScreenToObjectBusinessUnit(o);
    }

    protected void mapObjectToScreen(PersistentObject po) {
        QualityTestTypePerBU o = (QualityTestTypePerBU) po;
        if (o.getQualityTestType() != null) {
            // The combo entry is picked by the type's ID. With no type, the selection is cleared
            // so the previous row's type does not remain.
            cmbQualityTestType.setSelectedItemByID(o.getQualityTestType().getID());
        } else {
            cmbQualityTestType.setSelectedItem(null);
        }
        // The short sequence number widens to int without loss.
        spSequenceNumber.setIntValue(o.getSequenceNumber());
    }

    public JComponent getFocusedComponent(int mode) {
        return cmbQualityTestType;
    }

    /** The quality test type belongs to the business unit of the grid. */
    protected void mapScreenToObjectBusinessUnit(QualityTestTypePerBU o) {
        // With any other parent, or with none, the object's business unit stays as it was.
        if (getParentObject() instanceof BusinessUnit) {
            o.setBusinessUnit((BusinessUnit) getParentObject());
        }
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("QualityTestType_Res");
        cmbQualityTestType = QualityTestTypeComboBox.createComboBox();
        // The combo's list is refreshed here, once, while the screen is built; neither mapping
        // refreshes it.
        cmbQualityTestType.refresh();
        cmbQualityTestType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbQualityTestType.setNotNull(true);
        spSequenceNumber = new JABSSpinField();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        JLabel lblQualityTestType = new JLabel(res.getString("titleQualityTestType"));
        // Only this label is linked with setLabelFor, which Swing uses to tie a label to its
        // component for mnemonics and accessibility.
        lblQualityTestType.setLabelFor(cmbQualityTestType);
        panel.addComponent(lblQualityTestType, 1, 1);
        panel.addComponent(cmbQualityTestType, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblSequenceNumber")), 2, 1);
        panel.addComponent(spSequenceNumber, 2, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
