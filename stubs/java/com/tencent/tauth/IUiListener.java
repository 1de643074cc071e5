package com.tencent.tauth;

/**
 * Stand-in for QQ Connect's IUiListener (QQ Connect is not available here): the outcome of a
 * request handed to the QQ app.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onCancel();

    void onError(UiError error);
}
