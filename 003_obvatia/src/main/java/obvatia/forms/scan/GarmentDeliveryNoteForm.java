/*
 * Hosts the JGarmentDeliveryNote presentation in a data-entry panel. The presentation's saved
 * selections are restored when it is created and saved again when the panel is destroyed. Enter is
 * ignored, focus requests for the first key field are passed to the presentation, and
 * disableAllFields also clears the presentation's screen.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class GarmentDeliveryNoteForm extends JDataEntryPanel{

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle( "GarmentDeliveryNote_Res" );
    private JGarmentDeliveryNote presentation; 
    
    public GarmentDeliveryNoteForm(Frame f)
    {
        // The single-argument constructor uses access type 0.
        this( 0, f );
    }
    
    public GarmentDeliveryNoteForm(int accessType, Frame f)
    {
        super(accessType, f, "", false);
        this.setTitle( res.getString( "Title" ) );
    }

    @Override
    protected void actionEnterPressed() 
    {
        //Enter does nothing here
    }

    /**
     * Creates the JGarmentDeliveryNote and restores its saved selections
     * @return the presentation object
     */
        
    protected JABSPresentationObject createPresentationObject()
    {
        presentation = new JGarmentDeliveryNote();
        presentation.restoreDefaultSelections();
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    public void enableKeyFields()
    {
        
    }
    
    public boolean actionDestroy() 
    {
        // Selections are saved before the base destroy runs, and only if a presentation was ever
        // created.
        if(presentation != null)
            presentation.saveDefaultSelections();
        return super.actionDestroy();
    }
    
    
    /*passes focus to the presentation's first key field*/
    public void firstKeyFieldGetFocus()
    {
        if( presentation != null )
            presentation.firstKeyFieldGetFocus();
    }

    public void firstModifiableFieldGetFocus()
    {
        
    }
    
    /**
     * Disables all fields and clears the presentation
     */
    
    public void disableAllFields()
    {
        super.disableAllFields();
        // The presentation is used here without a null check, so createPresentationObject must
        // have run first. Mapping null clears what it shows.
        presentation.mapObjectToScreen(null);
    }
     
}
