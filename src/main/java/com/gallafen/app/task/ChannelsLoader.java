/*
 * Fetches the full channel list from the web service. onRequest ignores its Bundle and leaves the
 * session untouched.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Channel;
import com.gallafen.app.service.WebService;

public class ChannelsLoader extends WebServiceTaskLoader<Channel[]> {
    public ChannelsLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Channel[] onRequest(Bundle arguments) throws Exception {
        return WebService.getInstance().getChannels();
    }
}
