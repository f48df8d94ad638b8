/*
 * Data-entry panel that hosts a JProductLotNumber presentation and is titled from the ORPack_Res
 * bundle. The key-field, focus and enter-key hooks are empty, so the presentation does all the
 * work.
 */
package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ProductLotNumberForm extends JDataEntryPanel
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");
    
    private JProductLotNumber presentation;
   
    /**
     * Constructor
     * @param f
     */
    public ProductLotNumberForm(Frame f)
    {
        // Uses access type 1 when none is given.
        this(1, f);
    }

    /**
     * Constructor
     * @param accessType
     * @param f
     */
    public ProductLotNumberForm(int accessType, Frame f)
    {
        // Passes an empty title, which the next line replaces with the resource text.
        super(accessType, f, "", false);
        setTitle(res.getString("titleProductLotNumber"));
    }

    /**
     * Create presentation
     */
    protected JABSPresentationObject createPresentationObject()
    {
        presentation = new JProductLotNumber();
        // Links the presentation back to this panel; the presentation field keeps the reference.
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    /**
     * Enable key-fields
     */
    public void enableKeyFields()
    {}
	
    /**
     * First key-field get focus
     */
    public void firstKeyFieldGetFocus()
	{}
    
    /**
     * First modifiable field get focus
     */
    public void firstModifiableFieldGetFocus()
	{}
    
    /**
     * Action enter pressed
     */
    protected void actionEnterPressed()
    {}
}
