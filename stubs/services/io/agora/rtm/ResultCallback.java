// Stand-in for the Agora RTM SDK 1.4 (not served here): only the members this app calls, written from its callers.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
