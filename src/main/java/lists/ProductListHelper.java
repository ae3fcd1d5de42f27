/*
 * Puts one QueryProductDetailsParams.Product into a fixed one-element list for a product details
 * query. The list cannot be grown.
 */
package lists;

import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/** The product list of a product details query. */
public final class ProductListHelper {
    private ProductListHelper() {
    }

    public static List<QueryProductDetailsParams.Product> wrap(
            QueryProductDetailsParams.Product product) {
        return Collections.singletonList(product);
    }
}
