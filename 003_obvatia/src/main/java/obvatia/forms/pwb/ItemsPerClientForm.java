/*
 * Data-entry panel that takes its title from a resource bundle and hands its content to an
 * anonymous ItemsPerClientPresentation. That presentation is created in createPresentationObject
 * and linked back to this panel as its parent. Most hooks are empty or return null or false, so
 * the panel reports no persistent or parent object and refuses to open from a table. The
 * presentation field is set only in createPresentationObject, so disableAllFields needs that call
 * to have run first.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.Client;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ItemsPerClientForm extends JDataEntryPanel{

        transient ABSResourceBundle res = ABSResourceBundle.getBundle("ItemsPerClient_Res");

        ItemsPerClientPresentation presentation;

        public ItemsPerClientForm(Frame f) {
            // Access type 0 is used when the caller gives none.
            this (0, f);
        }

        public ItemsPerClientForm(int accessType, Frame f) {
            super(accessType,f,"",false);
            setTitle(res.getString("titleItems_Per_Client"));
        }

        protected JABSPresentationObject createPresentationObject() {
            presentation = new ItemsPerClientPresentation() {};
            presentation.setParentPresentationObject(this);
            return presentation;

        }
        
        protected PersistentObject getPersistentObject() {
            return null;
        }
        public void      setClientProduct(Client aClient, Product prod)
            {
            }
	@Override
        protected void      actionEnterPressed()
        {
        }

	@Override
        public void      disableAllFields()
        {
            super.disableAllFields();
            // Runs after the superclass has disabled every field, so the presentation's customer
            // field is switched back on last and stays on.
            presentation.enableCustomerFieldForReadOnly();
        }
	@Override
        public void      enableAllFields()
        {
        }
	@Override
        public void      enableKeyFields()
        {
        }
        public PersistentObject  getParentObject()
        {
		return null;
	}
        public void      firstKeyFieldGetFocus()
        {
        }
        public void      firstModifiableFieldGetFocus()
        {
        }

        public boolean    actionOpen(int accessType, JABSTable table, PersistentObject poSelected)
        {
            return false;
        }
	@Override
        public void  actionModify(){
            super.actionModify();
        }

}
