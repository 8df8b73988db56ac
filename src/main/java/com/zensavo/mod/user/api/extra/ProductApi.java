/*
 * Creates, updates and deletes household products through UserService, reusing MeasureApi's
 * adapters. On each success it invalidates GSUserManager's cached profile, because the profile's
 * household lists the products. The cache is invalidated before the caller's callback runs, so the
 * caller hears of success only after the cache is already marked stale. Failures are forwarded
 * without touching the cache.
 */
package com.zensavo.mod.user.api.extra;

import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.api.interfaces.GSDCPCallback;
import com.zensavo.mod.user.api.interfaces.GSDCPResponseCallback;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.beans.GSNetworkResponse;
import com.zensavo.mod.user.beans.GSResponse;
import com.zensavo.mod.user.data.model.Product;
import com.zensavo.mod.user.data.remote.UserService;

/**
 * The products of the authenticated profile's household. A change makes the cached profile, which
 * lists them, read again.
 */
public class ProductApi {

    private final UserService service;
    private final GSUserManager userManager;

    public ProductApi(UserService service, GSUserManager userManager) {
        this.service = service;
        this.userManager = userManager;
    }

    public void createProduct(Product product, GSDCPCallback<Product> callback) {
        // The caller's callback is wrapped so that invalidation happens on success only, and the
        // created product goes back as the response item.
        service.createProduct(product).enqueue(MeasureApi.itemCallback(new GSDCPCallback<Product>() {
            @Override
            public void onResponse(GSResponse<Product> response) {
                userManager.invalidateProfileCache();
                callback.onResponse(response);
            }

            @Override
            public void onFailure(GSNetworkError error) {
                callback.onFailure(error);
            }
        }));
    }

    public void updateProduct(Product product, GSDCPResponseCallback callback) {
        // The product must carry an identifier, because its functional id is what the service is
        // given to pick the product to update.
        service.updateProduct(product.getIdentifier().getFunctionalId(), product)
                .enqueue(MeasureApi.responseCallback(invalidating(callback)));
    }

    public void deleteProduct(String functionalId, GSDCPResponseCallback callback) {
        service.deleteProduct(functionalId).enqueue(MeasureApi.responseCallback(invalidating(callback)));
    }

    /**
     * Wraps a bodyless callback with the same invalidate-then-forward order used in createProduct;
     * update and delete both use it.
     */
    private GSDCPResponseCallback invalidating(GSDCPResponseCallback callback) {
        return new GSDCPResponseCallback() {
            @Override
            public void onResponse(GSNetworkResponse response) {
                userManager.invalidateProfileCache();
                callback.onResponse(response);
            }

            @Override
            public void onFailure(GSNetworkError error) {
                callback.onFailure(error);
            }
        };
    }
}
