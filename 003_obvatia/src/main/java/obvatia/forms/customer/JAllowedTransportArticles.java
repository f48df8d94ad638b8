/*
 * Shows one transport article allowed for a parent customer, with the customer and the article
 * shown read-only and a checkbox marking it as the default. load returns null, and store, create
 * and remove do nothing. Changes are instead recorded on the record itself through its DbFlag: 'U'
 * when it already has an ID above zero, 'I' otherwise. Ticking the checkbox also clears the
 * default flag on another row in the surrounding TransportArticlesDialog's table, so that only one
 * row stays the default.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerTransportArticle;
import obvatia.bl.customer.TransportArticle;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class JAllowedTransportArticles extends JABSPresentationObject {
    ABSResourceBundle res;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    protected JLabel lblTransportArticle;
    protected JABSRedisplayField txtTransportArticle;
    /**
     * The only control the user can edit on this form.
     */
    private JABSCheckBox cbDefaultTransportArticle;

	public JAllowedTransportArticles()
	{
	  super();
      setCurrentObject(new CustomerTransportArticle());
	}

	public PersistentObject load(long id) throws Exception {
        return null;
    	 }

	public void store() throws Exception {
       }

    public void create() throws Exception {
    	}

	public void remove() throws Exception {
    	}

    protected void mapObjectToScreen(PersistentObject po) {
      Customer customer = (Customer) getParentObject();
      CustomerTransportArticle cta = (CustomerTransportArticle) po;
      if (cta == null)
          return;
      // Besides displaying the record, this also writes the parent customer into it.
      cta.setCustomer(customer);
      if (customer != null) {
          txtCustomer.setText(String.valueOf(customer.getNumber()),
          customer.getName());
      } else
          txtCustomer.setText("");

      // show the stored transport article
      TransportArticle ta = cta.getTransportArticle();
      if (ta == null)
          txtTransportArticle.setText("", "");
      else {
        // The article may have no description in the current language; in that case only its code
        // is shown.
        if (ta.getDescription(ABSSettings.getCurrentLanguage()) == null)
            txtTransportArticle.setText(ta.getCode(), "");
        else
            txtTransportArticle.setText(ta.getCode(),
                                    ta.getDescription(ABSSettings.getCurrentLanguage()).
                                    getDescription());
      }
      // In mode 2 the checkbox is enabled only while the record is not the default, so the default
      // cannot be unticked here and moves only when another article is ticked. In other modes its
      // enabled state is left as it was.
      if ( getMode() == 2 ) {
          cbDefaultTransportArticle.setEnabled(!cta.isDefaultTransportArticle());
      }
      cbDefaultTransportArticle.setSelected(cta.isDefaultTransportArticle());
     }

    protected void mapScreenToObject(PersistentObject po) {
    	CustomerTransportArticle cta = (CustomerTransportArticle) po;
        cta.setDefaultTransportArticle(cbDefaultTransportArticle.isSelected());
      // Flags are set only in mode 2 and only after a change. For example, ID 57 gets 'U', while
      // ID 0 gets 'I'.
      if (getMode() == 2 && isSomethingChanged())  {
         if (cta.getID() > 0 ) {
            cta.setDbFlag('U');
        } else {
            cta.setDbFlag('I');
        }
     }
    }

	protected void initialize()
	{
	  res = ABSResourceBundle.getBundle("AllowedTransportArticles_Res");
      lblCustomer = new JLabel(res.getString("lblCustomer"));
      txtCustomer = new JABSRedisplayField();
      txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblTransportArticle = new JLabel(res.getString("lblTransportArticle"));
      txtTransportArticle = new JABSRedisplayField();
      txtTransportArticle.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cbDefaultTransportArticle = new JABSCheckBox(res.getString(
              "cbDefaultTransportArticle"));
      cbDefaultTransportArticle.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  // Each click runs checkDefault, which acts only when the box has just been
                  // ticked.
                  checkDefault();
              }
          });
	}

   // only one transport article can be the default: clear the previous one
   private void checkDefault()
   {
      ArrayList list = null;
      // Requires the parent frame to be a TransportArticlesDialog whose table model exists;
      // otherwise nothing is changed.
      if (cbDefaultTransportArticle.isSelected() && getParentFrame() != null &&
          ((
              TransportArticlesDialog) getParentFrame()).getMyTableModel() != null) {
          list = ((TransportArticlesDialog) getParentFrame()).getMyTableModel().
                 getDataArray();
          Iterator it = list.iterator();
          CustomerTransportArticle cta;
          while (it.hasNext()) {
              cta = (CustomerTransportArticle) it.next();
              // Only the first row flagged as default is cleared, because of the break below, so
              // at most one row changes per click.
              if (cta.isDefaultTransportArticle()) {
                  cta.setDefaultTransportArticle(false);
                  // In mode 2 the flag depends on whether the row already has an ID. In mode 1 the
                  // row always gets 'I', and in any other mode its flag is left as it was.
                  if ( getMode() == 2) {
                  if (cta.getID() > 0) {
                      cta.setDbFlag('U');
                  } else {
                      cta.setDbFlag('I');
                  }
              } else if (getMode() == 1)
                  cta.setDbFlag('I');
          break;
      }
      }
      }
    }

	protected void jbInit()
	{
      initialize();
      ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

      // Three rows: customer, transport article, and the default checkbox alone in column 1.
      gridBagPanel.addComponent( lblCustomer, 1, 1);
	  gridBagPanel.addComponent( txtCustomer, 1, 2, 1, 1 );
      gridBagPanel.addComponent( lblTransportArticle, 2, 1);
      gridBagPanel.addComponent( txtTransportArticle, 2, 2, 1, 1 );
      gridBagPanel.addComponent( cbDefaultTransportArticle, 3, 1);

	  setLayout(new BorderLayout());

	  this.add(gridBagPanel, BorderLayout.CENTER);
	 }

}
