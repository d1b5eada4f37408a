/*
 * Wraps a RecordImpl and adds an invite code, passing every record call to the wrapped instance.
 * The constructor that takes a code puts the record's description under "type" and the code under
 * "invite_code" in the place node. setInviteCode and setText change only the field that getExtra
 * returns, not that node entry.
 */
package com.briroto.android.request;

import com.briroto.android.api.ExtendedShareKeys;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;

/* package */ class InviteRecordImpl implements ChatSink {
    /**
     * Always a RecordImpl, so getSubtitle returns what setDescription stored and getTitle returns
     * the label.
     */
    private MessageSink record = new RecordImpl();
    private String inviteCode;

    /**
     * Leaves inviteCode null and adds no type or invite_code entries.
     */
    public InviteRecordImpl() {
    }

    public InviteRecordImpl(String code) {
        record.setDescription(ExtendedShareKeys.invite());
        // type is read back through getSubtitle, which RecordImpl maps to description, so it
        // equals ExtendedShareKeys.invite(); the description must be set first.
        record.getPlace().put(Builder.key("type"), record.getSubtitle());

        inviteCode = code;
        record.getPlace().put(Builder.key("invite_code"), inviteCode);
    }

    @Override
    public String getExtra() {
        return inviteCode;
    }

    @Override
    public void setInviteCode(String extra) {
        inviteCode = extra;
    }

    @Override
    public Node getPlace() {
        return record.getPlace();
    }

    @Override
    public void bind(BrirotoSession s, String id) {
        record.bind(s, id);
    }

    @Override
    public void setPayload(Node n) {
        // After this, getPlace returns the new node, so the type and invite_code entries put in by
        // the constructor are gone.
        record.setPayload(n);
    }

    @Override
    public String getTitle() {
        return record.getTitle();
    }

    @Override
    public void setId(String str) {
        record.setId(str);
    }

    @Override
    public String getSubtitle() {
        return record.getSubtitle();
    }

    @Override
    public void setLabel(String str) {
        record.setLabel(str);
    }

    @Override
    public String getIconUrl() {
        return record.getIconUrl();
    }

    @Override
    public void setDescription(String str) {
        record.setDescription(str);
    }

    @Override
    public String getNote() {
        return record.getNote();
    }

    @Override
    public void setIcon(String str) {
        record.setIcon(str);
    }

    @Override
    public String getColor() {
        return record.getColor();
    }

    @Override
    public void setUrl(String str) {
        record.setUrl(str);
    }

    @Override
    public void detach() {
        record.detach();
    }

    @Override
    public Briroto getContext() {
        return record.getContext();
    }

    // ChatSink's text is the invite code.
    @Override
    public void setText(String text) {
        setInviteCode(text);
    }
}
