// Stand-in for the AgentWeb library's WebViewClient: the client that MainActivity subclasses.
package com.just.agentweb

open class WebViewClient : android.webkit.WebViewClient()
