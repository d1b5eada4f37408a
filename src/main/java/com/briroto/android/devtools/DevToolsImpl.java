package com.briroto.android.devtools;

/**
 * The DevToolsClient that DevToolsFactory hands out.
 */
class DevToolsImpl extends DevToolsBase {

}
