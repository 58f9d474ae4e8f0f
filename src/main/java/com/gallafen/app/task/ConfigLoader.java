/*
 * Fetches the app configuration and stores it through App.setConfig before returning it, so App
 * already holds the new config when the result is delivered.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.domain.Config;
import com.gallafen.app.service.WebService;

public class ConfigLoader extends WebServiceTaskLoader<Config> {
    public ConfigLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Config onRequest(Bundle arguments) throws Exception {
        Config config = WebService.getInstance().getConfig();
        App.setConfig(config);
        return config;
    }
}
