/*
 * Sends set_battery_force as a bare method call with no body or arguments. On receipt it puts the
 * session's API tracker into low-power mode without reading anything from the command.
 */
package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

class SetBatteryForceHandler implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("set_battery_force");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        Node result = CommandArgs.createMethodCall(getCommandName());
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        // The session comes from args through CommandArgs.getTicket.
        BrirotoSession session = CommandArgs.getTicket(args);
        session.getApiTrackerImpl().enterLowPowerMode();
    }
}
