/*
 * Shows a product size's max cart quantities per transport article as one line of text, and opens
 * a modal dialog that lists them in a table. setProductSize has to come first: openDialog passes
 * the stored size and its article list to the dialog.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductSize;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;

import java.util.ArrayList;

/**
 * Read-only field with the maximum load quantities of a product size per transport article; it
 * opens a dialog listing them.
 */
public class MaxLoadQtyPerTransportArticleExternalField extends JABSExternalField {

    private final JABSPresentationObject parentPresentation;
    private ProductSize productSize;

    public MaxLoadQtyPerTransportArticleExternalField(JABSPresentationObject parentPresentation) {
        this.parentPresentation = parentPresentation;
    }

    public void setProductSize(ProductSize productSize) {
        this.productSize = productSize;
        StringBuilder text = new StringBuilder();
        ArrayList<ProductTransportArticle> articles = productSize == null ? null : productSize.getTransportArticles();
        // Joins the quantities with " | ": values 10, 25 and 40 give "10 | 25 | 40". A null size
        // or a null article list leaves the text empty.
        for (int i = 0; articles != null && i < articles.size(); i++) {
            if (text.length() > 0) {
                text.append(" | ");
            }
            text.append(articles.get(i).getMaxCartQty());
        }
        setText(text.toString());
    }

    public void openDialog() {
        MaxLoadQuantityPerTransportArticleDialog dlg = new MaxLoadQuantityPerTransportArticleDialog(getParentFrame(),
                parentPresentation, productSize);
        dlg.populate(productSize == null ? null : productSize.getTransportArticles());
        // The dialog is modal, so this call returns only once it is closed.
        dlg.setVisible(true);
    }
}
