/*
 * Data entry panel that hosts a JFlexFieldDefinition presentation and gives it this panel's access
 * level; enabling the key fields triggers its table load.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class FlexFieldDefinitionForm extends JDataEntryPanel
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("FlexField_Res");
    private JFlexFieldDefinition presentation;

    public FlexFieldDefinitionForm(Frame f)
    {
        // Defaults to access type 0.
        this(0, f);
    }
    public FlexFieldDefinitionForm(int nAccessType, Frame f)
    {
        super(nAccessType, f, "", false);

        setTitle(res.getString("Title"));
    }

    protected void actionEnterPressed() {
    }

    protected JABSPresentationObject createPresentationObject()
    {
        // Kept in a field so that enableKeyFields and jbInit can reach it later.
        presentation = new JFlexFieldDefinition();
        presentation.setParentPresentationObject(this);
        presentation.setAccessLevel(getAccessLevel());
        return presentation;
    }

    public void firstKeyFieldGetFocus()
    {
    }

    public void enableKeyFields()
    {
        // Depends on createPresentationObject having already run, because it uses the stored
        // presentation.
        presentation.populateTable();
    }

    public void firstModifiableFieldGetFocus()
    {
    }
    @Override
    protected void jbInit() {
        super.jbInit();
        // actionsAfterInit runs only once a presentation object exists.
        if(presentation != null)
            presentation.actionsAfterInit();
    }

}
