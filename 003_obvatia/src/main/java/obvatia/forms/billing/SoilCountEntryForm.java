/*
 * Wraps a JSoilCountEntry presentation in a data entry panel titled from SoilCountEntry_Res, and
 * hands that presentation the route control given to the constructor.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Soil count entry of the tickets of one route control, opened from the route lists.
 */
public class SoilCountEntryForm extends JDataEntryPanel
{
    JSoilCountEntry presentation;

    public SoilCountEntryForm(int accessType, Frame f, RouteControl routeControl)
    {
        super(accessType, f, ABSResourceBundle.getBundle("SoilCountEntry_Res").getString("title"), false);
        // The presentation field is set only by createPresentationObject and has no initializer,
        // so a value set during the superclass constructor survives; a null route control leaves
        // the presentation without a selected route.
        if (presentation != null && routeControl != null)
            presentation.setSelectedRouteControl(routeControl);
    }

    protected JABSPresentationObject createPresentationObject()
    {
        presentation = new JSoilCountEntry();
        return presentation;
    }

    public void enableKeyFields()
    {
    }

    public void firstKeyFieldGetFocus()
    {
    }

    public void firstModifiableFieldGetFocus()
    {
    }

    protected void actionEnterPressed()
    {
    }
}
