/*
 * Holds one call-log row: the contact, the call type code, and a timestamp that stays -1 until the
 * caller sets it. Equality and hashing go by contact name when there is one, otherwise by phone.
 */
package com.renrovel.cast.BLL.Calls;

public class CallLogEntry {

    public long timestamp = -1;

    private CallContact contact;
    private int callType;

    public CallContact getContact() {
        return contact;
    }
    public int getCallType() {
        return callType;
    }
    public CallLogEntry(CallContact contact, int callType) {
        this.contact = contact;
        this.callType = callType;
    }
    @Override
    public int hashCode() {
        return getContact().name != null ? getContact().name.hashCode() : getContact().getPhone().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Names are compared only when both entries have one. If either name is null, the phones
        // are compared instead.
        return getContact().name != null && ((CallLogEntry) obj).getContact().name != null ? getContact().name.equals(((CallLogEntry) obj).getContact().name) : getContact().getPhone().equals(((CallLogEntry) obj).getContact().getPhone());
    }

    @Override
    public String toString() {
        return getContact().getPhone();
    }
}
