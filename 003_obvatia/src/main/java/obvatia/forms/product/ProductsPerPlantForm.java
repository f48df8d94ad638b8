package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

/**
 * The ProductsPerPlantForm is a dataentrypanel form that holds the products per plant.
 */
public class ProductsPerPlantForm extends JDataEntryPanel {

    /**
     * Presentation object
     */
    JProductsPerPlant presentation;

    public ProductsPerPlantForm( Frame frame) {
        // Access type 0 is used by default.
        this(0, frame);
    }

    public ProductsPerPlantForm(int accessType, Frame frame) {
        super(accessType, frame, "", false);
        setTitle( "Products Per Plant" );
        // Opens straight in modify mode, so there is no key field entry step.
        actionModify();
    }

    /**
     * Usage: The actual presentation that holds the
     * screens data entry logic.
     *
     *
     * The DataEntryPanel is just a small panel that 'holds'
     * the presentation.
     */
    @Override
    protected JABSPresentationObject createPresentationObject() {
        presentation = new JProductsPerPlant();
        // Lets the presentation reach this panel as its parent.
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    /**
     * Does nothing.
     */
    @Override
    protected void actionEnterPressed() {
        //Does nothing
    }
    /**
     * Does nothing
     */
    @Override
    public void firstKeyFieldGetFocus() {}

    /**
     * Does nothing
     */
    @Override
    public void enableKeyFields() {
    }

    /**
     * Does nothing
     */
    @Override
    public void firstModifiableFieldGetFocus() {
    }


}
