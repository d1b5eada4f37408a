/*
 * Holds the plain fields of a card message plus a place node and the session it is bound to,
 * through bare getters and setters with no checks.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;

/* package */ class RecordImpl implements MessageSink {

    private BrirotoSession context;
    private Node payload;
    private String id;
    private String label;
    private String description;
    private String icon;
    private String url;

    public RecordImpl() {
        // Starts with a fresh node so getPlace has something to return until setPayload is called.
        payload = Builder.createNode(2);
    }

    @Override
    public Node getPlace() {
        return payload;
    }

    /**
     * Getters don't match setters by name: getTitle returns label, getSubtitle description,
     * getIconUrl icon, getNote url and getColor id.
     */
    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public String getSubtitle() {
        return description;
    }

    @Override
    public String getIconUrl() {
        return icon;
    }

    @Override
    public String getNote() {
        return url;
    }

    @Override
    public String getColor() {
        return id;
    }

    @Override
    public void bind(BrirotoSession s, String id) {
        // bind sets the same id as setId, along with the session; detach clears only the session,
        // so getColor still returns the id afterwards.
        context = s;
        this.id = id;
    }

    @Override
    public void setPayload(Node n) {
        payload = n;
    }

    @Override
    public void setId(String str) {
        id = str;
    }

    @Override
    public void setLabel(String str) {
        label = str;
    }

    @Override
    public void setDescription(String str) {
        description = str;
    }

    @Override
    public void setIcon(String str) {
        icon = str;
    }

    @Override
    public void setUrl(String str) {
        url = str;
    }

    @Override
    public void detach() {
        context = null;
    }

    @Override
    public Briroto getContext() {
        return context;
    }
}
