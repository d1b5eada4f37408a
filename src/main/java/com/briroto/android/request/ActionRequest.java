/*
 * A job whose invite step passes the stored action to the state machine's updateMember as both
 * arguments and returns false; the constructor forwards session, group and ticket to
 * InviteUpdateJob with true.
 */
package com.briroto.android.request;

/*package*/ class ActionRequest extends InviteUpdateJob
{
    //  Constructor
    public ActionRequest(BrirotoSession session, TicketModel stateMachine, TicketSource action, TicketGroup tag, Ticket ref)
    {
        super(session, tag, ref, true);

        // Save off action.
        _stateMachine = stateMachine;
        _action = action;
    }

    //  Protected methods.
    @Override
    protected boolean applyTicketInvite()
    {
        _stateMachine.updateMember(_action, _action);
        return false;
    }

    //  Protected members.
    protected TicketModel _stateMachine;
    protected TicketSource _action;
}
