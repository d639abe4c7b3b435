package com.dm.Utils.events;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * An okhttp3.Callback whose two methods do nothing unless overridden.
 */
public interface Callback extends okhttp3.Callback {

    @Override
    default void onFailure(Call call, IOException e) {
    }

    @Override
    default void onResponse(Call call, Response response) throws IOException {
    }
}
