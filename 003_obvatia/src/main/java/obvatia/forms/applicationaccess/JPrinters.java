/*
 * Form panel that edits a Printer's name and description, with the printer's plant taken from the
 * current business unit. The base presentation class drives it. jbInit builds and lays out the
 * labelled text fields through initialize, and the two map methods copy name and description
 * between the Printer and the fields. load, store, create and remove call the generic methods of
 * the application access manager, passing the Printer class where a type is needed.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Printer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class JPrinters extends JABSPresentationObject {

	ABSResourceBundle res;
	   private JLabel lblPrinterName;
	   private JABSStringTextField txtPrinterName;
	   private JLabel lblDescription;
	   private JABSStringTextField txtDescription;

	   /**
	    * Basic constructor
	    */
	   public JPrinters() {
	     // A new printer starts with the plant of the current business unit, so a record created
	     // from this form belongs to that plant.
	     Printer printer = new Printer();
	     printer.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
	     setCurrentObject(printer);
	   }

	   /**
	    * @param o a <code>PersistentObject</code> value
	    * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	    */
		   protected void mapObjectToScreen(PersistentObject o) {
		     // A null object leaves the fields unchanged.
		     if (o == null) {
		       return;
		     }
		     Printer printer = (Printer) o;
		     // Only description and name are shown; the plant has no field on this form.
		     txtDescription.setText(printer.getDescription());
		     txtPrinterName.setText(printer.getName());
		   }

		   /**
		    * @param o a <code>PersistentObject</code> value
		    * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
		    */
		   protected void mapScreenToObject(PersistentObject o) {
		     // With a null object, nothing is copied.
		     if (o == null) {
		       return;
		     }
		     Printer printer = (Printer) o;
		     // The plant is set from the current business unit only when the printer has none, so
		     // a loaded printer keeps the plant it already had.
		     if (printer.getPlant() == null) {
		       printer.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
		     }
		     printer.setDescription(txtDescription.getText());
		     printer.setName(txtPrinterName.getText());
		   }

		  protected void initialize() {
			    res = ABSResourceBundle.getBundle("Printers_Res");
			    lblPrinterName = new JLabel();
			    lblPrinterName.setText(res.getString("lblPrinterName_Text"));
			    txtPrinterName = new JABSStringTextField();
			    txtPrinterName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			    // The name is required and limited to 60 characters; the description below is
			    // required and limited to 40.
			    txtPrinterName.setNotNull(true);
			    txtPrinterName.setNoOfChars(60);

			    lblPrinterName.setLabelFor(txtPrinterName);
			    lblDescription = new JLabel();
			    lblDescription.setText(res.getString("lblDescription_Text"));
			    txtDescription = new JABSStringTextField();
			    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			    txtDescription.setNoOfChars(40);
			    txtDescription.setNotNull(true);

			    lblDescription.setLabelFor(txtDescription);

		  }

		  protected void jbInit() {
			    initialize();
			    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
			    gridBagPanel.addComponent(lblPrinterName, 1, 1);
			    // Each text field spans two columns beside its label and stretches horizontally.
			    gridBagPanel.addFilledComponent(txtPrinterName, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
			    gridBagPanel.addComponent(lblDescription, 2, 1);
			    gridBagPanel.addFilledComponent(txtDescription, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		    setLayout(new BorderLayout());
		    add(gridBagPanel, BorderLayout.CENTER);

		  }


		/**
		 * @see obvatia.swing.JABSPresentationObject#load(long)
		 */
		public PersistentObject load(long oID) throws Exception {
			// Loading is generic, so the class argument tells the manager which type the
			// identifier refers to.
			return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, Printer.class);
		}

	    /* (non-Javadoc)
		 * @see obvatia.swing.JABSPresentationObject#store()
		 */
		public void store() throws Exception {
		  ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
		}

		/* (non-Javadoc)
		 * @see obvatia.swing.JABSPresentationObject#create()
		 */
		public void create() throws Exception {
		   PersistentObject po = getCurrentObject();
		  // The identifier returned by the server is stored on the object so that later store and
		  // remove calls address the new record.
		  po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
		}

		/* (non-Javadoc)
		 * @see obvatia.swing.JABSPresentationObject#remove()
		 */
		public void remove() throws Exception {
			// Deletion passes only the current identifier and the Printer class, so the object
			// must have been created or loaded before.
			ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), Printer.class);

		}

	}
