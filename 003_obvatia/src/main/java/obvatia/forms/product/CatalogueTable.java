/*
 * Lists the product catalogues that the product manager returns for the selection criteria,
 * deletes them by ID, and edits one catalogue at a time in an inner dialog that shows a JCatalogue
 * form.
 */
package obvatia.forms.product;

import obvatia.bl.product.Catalogue;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

/**
 * Table of the product catalogues; a catalogue is edited in JCatalogue through the product manager.
 */
public final class CatalogueTable extends POCodeMLDescriptionTable
{
	public CatalogueTable(Frame parent)
	{
		// The catalogue bundle is fetched again wherever a title is needed, here and in the
		// dialog, since the panel keeps no bundle field.
		super(parent, ABSResourceBundle.getBundle("Catalogue_Res").getString("titleCatalogues"));
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new CatalogueDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, Catalogue.class);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// The criteria go to the generic loader unchanged.
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, Catalogue.class);
	}

	public final class CatalogueDialog extends JDataEntryDialog
	{
		public CatalogueDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(ABSResourceBundle.getBundle("Catalogue_Res").getString("titleCatalogue"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JCatalogue();
		}
	}
}
