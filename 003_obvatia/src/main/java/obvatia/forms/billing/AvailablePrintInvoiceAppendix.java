/*
 * A frame that lists every definition from InvoiceAppendixDefinitionComboBox.loadAll, each wrapped
 * in an Item for its display text, and lets the user select several. OK gathers the selected
 * definitions, passes them to the control, closes through actionDestroy and then asks the control
 * to refresh. Cancel and the window's close button both go through actionDestroy.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick the invoice appendixes to print. While it is open the control that opened
 * it is disabled; OK hands the chosen appendix definitions back to it.
 */
public class AvailablePrintInvoiceAppendix extends JFrame {

	private final IPrintAppendixesControl control;
	private final JList list;

	public AvailablePrintInvoiceAppendix(IPrintAppendixesControl control) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceAppendix_Res");
		setTitle(res.getString("titleAvailableAppendixes"));
		this.control = control;
		DefaultListModel items = new DefaultListModel();
		for (Object o : InvoiceAppendixDefinitionComboBox.loadAll()) {
			items.addElement(new Item((InvoiceAppendixDefinition) o));
		}
		list = new JList(items);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		ABSResourceBundle buttons = ABSResourceBundle.getBundle("Buttons_Res");
		JButton btnOK = new JButton(buttons.getString("btnOK"));
		btnOK.addActionListener(e -> actionOk());
		JButton btnCancel = new JButton(buttons.getString("btnCancel"));
		btnCancel.addActionListener(e -> actionDestroy());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(btnOK);
		south.add(btnCancel);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// The default close is switched off so that only the listener below handles closing.
		// Without this, the window could close without enabling the control again.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				actionDestroy();
			}
		});
		// The control is disabled only after the whole frame has been built. actionDestroy enables
		// it again.
		control.setEnabled(false);
	}

	private void actionOk() {
		ArrayList chosen = new ArrayList();
		// Swing returns the selected values in ascending index order. With nothing selected, an
		// empty list is passed to the control.
		for (Object o : list.getSelectedValuesList()) {
			chosen.add(((Item) o).definition);
		}
		control.setAppendixes(chosen);
		actionDestroy();
		// The refresh runs after the control has been enabled again and the frame disposed.
		control.refreshAfterSelectingAppendixes();
	}

	public void actionDestroy() {
		control.setEnabled(true);
		dispose();
	}

	private static class Item {
		final InvoiceAppendixDefinition definition;

		Item(InvoiceAppendixDefinition definition) {
			this.definition = definition;
		}

		public String toString() {
			// The display text is the appendix type, one space, then the report name.
			return definition.getInvoiceAppendixType() + " " + definition.getReportName();
		}
	}
}
