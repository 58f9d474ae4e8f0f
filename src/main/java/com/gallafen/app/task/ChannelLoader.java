/*
 * Fetches one channel from the web service by the integer id stored in its argument Bundle.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Channel;
import com.gallafen.app.service.WebService;

public class ChannelLoader extends WebServiceTaskLoader<Channel> {
    private static final String PARAM_CHANNEL_ID = "channelId";

    public static Bundle createArguments(int channelId) {
        Bundle arguments = new Bundle(1);
        arguments.putInt(PARAM_CHANNEL_ID, channelId);
        return arguments;
    }

    public ChannelLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Channel onRequest(Bundle arguments) throws Exception {
        // Bundle.getInt returns 0 when the key is absent, so a Bundle not built with
        // createArguments requests channel 0.
        return WebService.getInstance().getChannel(arguments.getInt(PARAM_CHANNEL_ID));
    }
}
