package com.obmeria.zdmfxs.network;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands each answer's JSON text to its callback: code 0 to onSuccess, any other code to onError
 * with the server's message, and a failed request to onError.
 */
public class ResponseSubscriber implements Observer<String> {
    private final ResponseCallback callback;

    public ResponseSubscriber(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        callback.onSubscribe(d);
    }

    @Override
    public void onNext(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.getInt("code") == 0) {
                callback.onSuccess(json);
            } else {
                callback.onError(object.optString("msg"));
            }
        } catch (JSONException e) {
            callback.onError(e.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
