package obvatia.bl.product;

import java.util.ArrayList;

/**
 * A product as offered in a bundle: the product with the sizes and finishing methods the bundle
 * holds of it.
 */
public class BundleProduct extends Product {

	private static final long serialVersionUID = 1L;

	public BundleProduct() {
	}

	public BundleProduct(long id) {
		super(id);
	}

	public void addProductSize(ProductSize productSize) {
		if (getAllProductSizes() == null)
			setAllProductSizes(new ArrayList());
		getAllProductSizes().add(productSize);
	}

	public void addProductFinishingMethod(ProductFinishingMethod productFinishingMethod) {
		if (getAllProductFinishingMethods() == null)
			setAllProductFinishingMethods(new ArrayList());
		getAllProductFinishingMethods().add(productFinishingMethod);
	}
}
