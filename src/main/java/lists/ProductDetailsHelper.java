/*
 * Puts one ProductDetailsParams into a fixed one-element list, the list form that
 * BillingFlowParams takes. The returned list cannot be added to.
 */
package lists;

import com.android.billingclient.api.BillingFlowParams;

import java.util.Collections;
import java.util.List;

/** The product details list of a billing flow. */
public final class ProductDetailsHelper {
    private ProductDetailsHelper() {
    }

    public static List<BillingFlowParams.ProductDetailsParams> wrap(
            BillingFlowParams.ProductDetailsParams params) {
        return Collections.singletonList(params);
    }
}
