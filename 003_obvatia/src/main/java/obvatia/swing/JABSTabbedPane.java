/*
 * Abstract tabbed pane that initializes each tab the first time it is selected. A change listener
 * calls populate and then walks that tab's component tree with initComponents. The walk records
 * form controls in formControls and registers this pane as their property listener, so any "text"
 * change sets somethingChanged. checkNotNullFields scans the recorded controls and warns about the
 * first required one that is empty. Subclasses supply population, reset and the object mapping.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class JABSTabbedPane extends JTabbedPane implements ABSPresentationObject, PropertyChangeListener
{ 
	ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");

	/**
	 * One flag per tab index, sized at construction. A selected index outside 0..nrTabs-1,
	 * including -1 when no tab is selected, throws in the change listener.
	 */
	protected boolean[] populateTab;
	protected boolean somethingChanged = false;
	/**
	 * Grows as each tab is walked; checkNotNullFields visits it in the order the controls were
	 * recorded.
	 */
	private ArrayList formControls = new ArrayList();

	public JABSTabbedPane()
    {
         this(1);
    }

    public JABSTabbedPane( int nrTabs )
    {
         populateTab = new boolean[nrTabs];

         for ( int i = 0; i < nrTabs; i++ )
             populateTab[i] = false;

         ChangeListener changeListener = new ChangeListener()
         {
              public void stateChanged( ChangeEvent e )
              {
                  int index = ((JTabbedPane) e.getSource()).getSelectedIndex();

                  if ( !populateTab[index] )
                  {
                       // populate runs on the first visit to each tab index, not once per pane.
                       // The tab component must be a JPanel for the cast.
                       populate();
                      initComponents((JPanel) ((JTabbedPane) e.getSource()).getComponentAt( index ) );
                      // Set after initialization, so later selections of this tab do nothing.
                      populateTab[index] = true;
                  }
              }
         };

         addChangeListener( changeListener );
    }

   protected void initComponents( Container container )
   {
	JABSTablePanel panel;
	JABSEditableTablePanel editablePanel;
	JComponent field;
	Component[] controls = container.getComponents();
	int nr = container.getComponentCount();
	   
       for (int i = 0; i < nr;i++)
       {
       	 // These tests match direct subclasses only: an instance of JABSTablePanel itself, or a
       	 // deeper subclass, falls through to the later branches. Table panels are recorded without
       	 // a listener; editable panels are listened to through their table.
       	 if (controls[i].getClass().getSuperclass() == JABSTablePanel.class)
	     {
       	 	 panel = (JABSTablePanel)controls[i];
	         formControls.add(panel);
	     }
     	 else if(controls[i].getClass().getSuperclass() == JABSEditableTablePanel.class)
     	 {
	         editablePanel = (JABSEditableTablePanel)controls[i];
	         formControls.add(editablePanel);
	         editablePanel.table.addPropertyChangeListener(this);
	     }
	     else if (controls[i].getClass() == JPanel.class
	     		|| controls[i].getClass().getSuperclass() == JPanel.class
	     		|| controls[i].getClass() ==  JTabbedPane.class
	     		|| controls[i].getClass() == JABSTabbedPane.class
			   || controls[i].getClass().getSuperclass() == JABSTabbedPane.class
			   || controls[i].getClass() == ABSGridBagPanel.class
			   || controls[i].getClass().getSuperclass() == ABSGridBagPanel.class
			   || controls[i].getClass() == JScrollPane.class
 			   || controls[i].getClass() == JViewport.class)
		   {
		 	   initComponents( (Container)controls[i] );
		   }
		   else if ( JComponent.class.isAssignableFrom(controls[i].getClass()) 
            && controls[i].getClass() != JABSTable.class )
        {
        	formControls.add(controls[i]);
            field = (JComponent)controls[i];
            field.addPropertyChangeListener(this);
        }
      }
      controls = null;
   }
   
   /**
    * Returns false at the first recorded ABSDataEntryField that is required but not filled, after
    * a warning labeled with its accessible name and a focus request; returns true when none is
    * found.
    */
   public boolean checkNotNullFields()
   {
   	JComponent comp;
   	int n=formControls.size();
   	String label = "";
   	
   	for (int i=0;i<n;i++)
   	{
   		// Recorded controls that do not implement ABSDataEntryField are skipped.
   		if (!(formControls.get(i) instanceof ABSDataEntryField))
   			continue;
   		ABSDataEntryField field = (ABSDataEntryField)formControls.get(i);
   		
   		if (field.isNotNull())
			if (!field.isFilled())
			{
				comp = (JComponent)formControls.get(i);
				
				JOptionPane.showMessageDialog( this,
						comp.getAccessibleContext().getAccessibleName() + " " + res.getString("msgShould_be_filled"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
				comp.grabFocus();
				return false;
			}
   	}
   	
   	return true;
   }

   public void setSomethingChanged(boolean flag)
   {
       somethingChanged = flag;
   }

   public abstract void populate();
   public abstract void reset();
   
   public boolean isSomethingChanged()
   {
       return somethingChanged;
   }

   public abstract void mapObjectToPanel( PersistentObject obj );
   public abstract void mapPanelToObject( PersistentObject obj );
   
   /**
    * Only "text" events mark a change; the flag goes back to false only through
    * setSomethingChanged.
    */
   public void propertyChange ( PropertyChangeEvent evt )
   {
   	if ( "text".equals(evt.getPropertyName()) )
   	    somethingChanged = true;
   }
}
