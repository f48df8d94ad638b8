/*
 * Lets the user pick a source pack and copies its currently active contents into the target pack
 * given at construction. actionOk loads the source's active contents for today's date. Each line
 * is copied, re-pointed at the target, created on the server, and given the ID the server returns.
 * The target's content list is then replaced by these copies and the dialog closes.
 */
package obvatia.forms.ors;

import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Copies the active contents of another pack into the given pack: each content line of the chosen
 * pack is added to this pack on the server, and the pack then holds the copies.
 */
public class CopyPackContentsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final Product pack;
	private final JABSProductSearchField srfSourcePack = new JABSProductSearchField();

	public CopyPackContentsDialog(Frame owner, Product pack) {
		// Modal on the owner frame. The constructor lays out the fields but does not show the
		// dialog, so the caller makes it visible.
		super(owner, true);
		this.pack = pack;
		ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
		setTitle(res.getString("btnCopyPackContents_Text"));
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("Pack")), 1, 1);
		panel.addComponent(srfSourcePack, 1, 2);
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(e -> actionOk());
		JABSCancelButton btnCancel = new JABSCancelButton();
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** @return whether the contents were copied; nothing is copied while no pack is chosen */
	public boolean actionOk() {
		Product source = srfSourcePack.getSelectedProduct();
		if (source == null) {
			return false;
		}
		try {
			// Today's date is converted to a long through java.sql.Date and passed with the
			// source's pack type, so the server selects contents for today and that type.
			ArrayList contents = ProxyAppServer.getInstance().getProductMgr().loadAllActivePackContents(source.getID(), true,
					ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())), source.getPackType());
			ArrayList copies = new ArrayList();
			for (Object o : contents) {
				// The copy, not the source line, is re-pointed at the target pack.
				PackContents copy = (PackContents) ((PackContents) o).makeCopy();
				copy.setPack(pack);
				// One server record is created per line. If a later line fails, the records
				// already created remain and the pack's list below is not replaced.
				copy.setID(ProxyAppServer.getInstance().getProductMgr().addPackContents(copy));
				copies.add(copy);
			}
			// The target's in-memory list is set to just the copies made here.
			pack.setAllPackContents(copies);
			dispose();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			// false on failure, as when no pack is chosen; the dialog stays open.
			return false;
		}
	}
}
