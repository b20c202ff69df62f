// Stand-in for AgentWeb (com.just.agentweb, not served here): only the members this app calls, written from its callers.
package com.just.agentweb;

/** The page client: android.webkit.WebViewClient as it is. */
public class WebViewClient extends android.webkit.WebViewClient {
}
