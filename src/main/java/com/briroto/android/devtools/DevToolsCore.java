package com.briroto.android.devtools;

/**
 * The remote debugging client: the websocket session that answers the DevTools requests.
 */
class DevToolsCore extends DebuggerSession {

}
