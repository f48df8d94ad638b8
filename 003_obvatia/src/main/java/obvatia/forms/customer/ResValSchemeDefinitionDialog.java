/*
 * Data-entry dialog for residual value scheme definitions that also lets callers read the last
 * definition and the ones before and after the current record. Previous and next are found by
 * turning the iterator's model index into a view row, stepping one row and turning that back into
 * a model row. This way they follow the order the table shows, and any lookup failure yields null.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ResValSchemeDefinitionDialog extends JDataEntryDialog
{
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ResidualValueScheme_Res");

  public ResValSchemeDefinitionDialog( int accessLevel, IABSTableModel myModel )
    throws Exception
  {
    super( accessLevel, myModel, true );
    setTitleForm( res.getString("titleResidual_Value_Scheme1") );
  }

  protected JABSPresentationObject createPresentationObject()
  {
    return new JResValSchemeDefinition();
  }

  public ResValSchemeDefinition getLastDefinition()
  {
    // Uses the last model row rather than the last displayed row; an empty model or a failing
    // lookup gives null.
    int lastRow = getTableModel().getRowCount() - 1;
    if ( lastRow < 0 )
      return null;

    ResValSchemeDefinition definition = null;
    try
    {
      definition = (ResValSchemeDefinition) getTableModel().getObjectAt( lastRow );
    }
    catch ( Exception ex )
    {
      definition = null;
    }

    return definition;
  }

  public ResValSchemeDefinition getPreviousDefinition()
  {
    ResValSchemeDefinition definition = null;

    try
    {
      // The current index is converted to a view row, and the model row shown one row above it
      // is then read from the table model.
      int crtRow = table.convertModelRowToViewRow( iterator.getCurrentIndex( ) );
      if( crtRow >= 1 )
      {
        definition = (ResValSchemeDefinition) getTableModel( ).getObjectAt( table.convertViewRowToModelRow( crtRow -1 ) );
      }
    }
    catch( Exception ex )
    {
      definition = null;
    }

    return definition;
  }

  public ResValSchemeDefinition getNextDefinition()
  {
    ResValSchemeDefinition definition = null;

    try
    {
      int crtRow = table.convertModelRowToViewRow( iterator.getCurrentIndex( ) );
      // Example: with 5 rows and the current record on view row 4 there is no next row, and null
      // is returned.
      if( crtRow < getTableModel().getRowCount() - 1 )
      {
        definition = (ResValSchemeDefinition) getTableModel( ).getObjectAt( table.convertViewRowToModelRow( crtRow + 1 ) );
      }
    }
    catch( Exception ex )
    {
      definition = null;
    }

    return definition;
  }


}
