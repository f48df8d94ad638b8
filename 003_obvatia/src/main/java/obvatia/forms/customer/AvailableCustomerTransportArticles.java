/*
 * Builds the lists of a two-list selection form that links transport articles to one customer.
 * getInitialCollectionAvailable wraps each transport article from the customer manager in a new
 * CustomerTransportArticle tied to the parent customer. getCollectionSelected reads the rows
 * already in the parent table panel. Because the candidates already have the table's row type,
 * selectedObject2TableObject hands them back unchanged. The header field shows the customer's
 * number and name once createHeaderPanel has built it.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerTransportArticle;
import obvatia.bl.customer.TransportArticle;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Selection dialog of the transport articles a customer is allowed; the chosen ones go back to
 * the customer's table, saved with the customer.
 */
public class AvailableCustomerTransportArticles extends JABSAvailableOptions {

	ABSResourceBundle res;
	private JABSRedisplayField txtCustomer;

	public AvailableCustomerTransportArticles(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		super(accessLevel, tablePanel, dbAccessEnabled);
		// res has no initializer. This constructor and createHeaderPanel each load the bundle only
		// while res is still null, so whichever runs first loads it and the other reuses it.
		if (res == null) {
			res = ABSResourceBundle.getBundle("AllowedTransportArticles_Res");
		}
		setTitleForm(res.getString("titleAllowedTransportArticles"));
		setTitleAvailable(res.getString("titleAvailableTransportArticles"));
		setTitleSelected(res.getString("titleSelectedTransportArticles"));
	}

	protected IABSTableModel initTableModel() {
		return new CustomerTransportArticleTableModel();
	}

	/** every transport article, as a row of the customer with the article's ID */
	public ArrayList getInitialCollectionAvailable() {
		ArrayList allData = new ArrayList();
		try {
			for (Object o : ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, TransportArticle.class)) {
				TransportArticle ta = (TransportArticle) o;
				CustomerTransportArticle cta = new CustomerTransportArticle();
				// The candidate takes the article's own ID, so an article with ID 42 becomes a row
				// with ID 42, one row per article.
				cta.setID(ta.getID());
				cta.setTransportArticle(ta);
				cta.setCustomer((Customer) getParentObject());
				cta.setDbFlag('I');
				allData.add(cta);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return allData;
	}

	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Object o : parentTablePanel.getTableModel().getDataArray()) {
			// Rows whose db flag is 'D' stay in the parent table but are not returned as selected.
			if (((CustomerTransportArticle) o).getDbFlag() != 'D') {
				selected.add(o);
			}
		}
		return selected;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}

	public void fillHeaderPanelControls() {
		Customer customer = (Customer) getParentObject();
		// txtCustomer is null until createHeaderPanel has run, and without a parent object there
		// is nothing to show.
		if (customer != null && txtCustomer != null) {
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		}
	}

	protected void createHeaderPanel() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("AllowedTransportArticles_Res");
		}
		headerPanel = new ABSGridBagPanel();
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		((ABSGridBagPanel) headerPanel).addComponent(new JLabel(res.getString("lblCustomer")), 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtCustomer, 1, 2);
	}
}
