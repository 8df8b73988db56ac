/*
 * Callback reporting either a loaded Configuration or the error that prevented loading it.
 */
package com.zensavo.bodypartner.application.managers;

import com.zensavo.modconfiguration.api.repository.model.sharedmodel.Configuration;

public interface GetConfigurationCallback {

    void onConfigurationLoaded(Configuration configurationArg);
    void onConfigurationLoadedError(Throwable throwable);
}
