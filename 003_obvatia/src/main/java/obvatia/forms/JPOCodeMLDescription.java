/*
 * Presentation form for an object that has a short code plus descriptions in several languages.
 * jbInit runs initialize, which creates the fields and then calls the overridable
 * initializeDescriptionsGrid, and then lays the fields out. mapObjectToScreen splits the object's
 * descriptions: the current-language one goes to the description field and the rest go to the
 * grid. mapScreenToObject joins them again. setDescriptionLength uses both the field and the grid,
 * so it may only be called after initialize has created them.
 */
package obvatia.forms;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObject;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JPOCodeMLDescription extends JABSPresentationObject {
    private ABSResourceBundle res;

    protected JPanel panelMain;
    protected JLabel lblCode;
    protected JABSStringTextField txtCode;
    protected JLabel lblDescription;
    protected JABSDescriptionField txtDescription;
    // descriptions grid
    protected JABSDescriptionsGrid descriptionsGrid;

    /**
     * Set the length of the description text field.
     * @param descriptionLength
     */
    public void setDescriptionLength( int descriptionLength ) {
    	// The same limit is applied to the single field and to the grid, so every language gets
    	// the same maximum length.
    	txtDescription.setNoOfChars(descriptionLength);
    	descriptionsGrid.setDescriptionLength(descriptionLength);
    }
    
    protected void mapScreenToObject( PersistentObject po ) {
        IPOCodeMLDescription poCodeMLDesc = (IPOCodeMLDescription) po;

        poCodeMLDesc.setCode( txtCode.getText() );
        // The grid holds only the other-language descriptions, so the grid list is set first and
        // the current-language description from the field is added after it.
        poCodeMLDesc.setAllDescriptions( descriptionsGrid.getAllDescriptions() );
        poCodeMLDesc.addDescription( txtDescription.getDescriptionObject() );
    }

    protected void mapObjectToScreen( PersistentObject po ) {
        IPOCodeMLDescription poCodeMLDesc = (IPOCodeMLDescription) po;
        txtCode.setText( poCodeMLDesc.getCode() );
        // Only the current-language description goes to this field; the remaining languages are
        // loaded into the grid below.
        txtDescription.setDescriptionObject( poCodeMLDesc.getDescription( ABSSettings
            .getCurrentLanguage() ) );
        ArrayList description = (ArrayList) poCodeMLDesc
            .getForeignDescriptions( ABSSettings.getCurrentLanguage() );
        descriptionsGrid.setAllDescriptions( description );
    }

    public JComponent getFocusedComponent( int mode ) {
        // Mode 2 puts focus on the description field; any other mode value puts it on the code
        // field.
        switch( mode ) {
         case 2:
            return txtDescription;
                
         default:
            return txtCode;
        }
    }

    /**
     * Creates the screen's labels and fields.
     */

    protected void initialize() {
        res = ABSResourceBundle.getBundle( "CodeMLDescription_Res" );

        lblCode = new JLabel();
        lblCode.setText( res.getString( "lblCode" ) );
        lblCode.setName( "lblCode" );
        txtCode = new JABSStringTextField();
        txtCode.setNotNull( true );
        // The code is required, holds at most 6 characters and is forced to uppercase.
        txtCode.setNoOfChars( 6 );
        txtCode.setUppercase( true );
        txtCode.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
        txtCode.setName( "txtCode" );
        lblCode.setLabelFor( txtCode );

        lblDescription = new JLabel();
        lblDescription.setText( res.getString( "lblDescription" ) );
        txtDescription = new JABSDescriptionField();
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor( txtDescription );

        initializeDescriptionsGrid();
    }

    /**
     * Allow subclasses to instantiate different descriptions grids.
     */
    protected void initializeDescriptionsGrid() {
        // Subclasses override this hook to create a different grid; initialize always calls it, so
        // descriptionsGrid is never left null.
        descriptionsGrid = new JABSDescriptionsGrid();
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent( lblCode, 1, 1 );
        gridBagPanel.addComponent( txtCode, 1, 2 );
        gridBagPanel.addComponent( lblDescription, 2, 1 );
        gridBagPanel.addComponent( txtDescription, 2, 2 );

        // With one configured language the grid is created and mapped but never added to the
        // layout, so only the code and description rows are shown.
        if( ABSSettings.getAllConfiguredLanguages().size() > 1 )
            gridBagPanel.addFilledComponent( descriptionsGrid, 3, 1, 2, 7, 1 );

        setLayout( new BorderLayout() );
        add( gridBagPanel, BorderLayout.CENTER );

    }

    public void propertyChange( java.beans.PropertyChangeEvent evt ) {
        super.propertyChange( evt );
        // This runs after the superclass has handled the event; when the code text becomes empty,
        // the form is marked as unchanged again.
        if((evt.getSource() == txtCode) && ("text".equals(evt.getPropertyName()))){
        	if(txtCode.getText().length() == 0)
                setSomethingChanged( false );
        }
    }
}
