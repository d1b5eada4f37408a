package com.briroto.android.request;

import com.briroto.android.core.ItemList;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Holds one card type record plus its items, keeping at most one item per type key.
 */
class CardContainer implements InviteSink {

    public CardContainer() {
        this.items = new VectorList<>();
        this.itemsByType = new HashtableMap<>();
    }

    @Override
    public String getLocale() { return id; }
    @Override
    public String getZone() { return title; }
    @Override
    public String getRegion() { return subtitle; }
    @Override
    public String getCurrency() { return kind; }

    @Override
    public com.briroto.android.core.Collection2<Node> getOptions() { return items; }
    @Override
    public Node getPlaceAt(String key) { return itemsByType.get(key);  }

    @Override
    public void setId(String id) { this.id = id; }
    @Override
    public void setTitle(String title) { this.title = title; }
    @Override
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    @Override
    public void setKind(String kind) { this.kind = kind; }

    @Override
    public void clearItems() {
        // Both collections are cleared together so the list and the type index stay consistent.
        items.removeAllElements();
        itemsByType.clear();
    }

    // Adds the item unless its type is empty or already present.
    @Override
    public void addItem(Node item) {
        String type = item.getString(StringUtil.literal("type"));
        // Items with an empty type or a repeated type are dropped; the first one for a type wins.
        if (!StringUtil.isEmpty(type) && !itemsByType.containsKey(type)) {
            items.addElement(item);
            itemsByType.put(type, item);
        }
    }

    @Override
    public void setOwner(String id) { setId(id); }

    @Override
    public void setSource(Node source) { addItem(source); }

    @Override
    public void setSubject(String subject) { setTitle(subject); }

    @Override
    public void setKey(String key) { setSubtitle(key); }

    @Override
    public void clear() { clearItems(); }

    @Override
    public void setTarget(String target) { setKind(target); }

    private String id;
    private String title;
    private String subtitle;
    private String kind;
    private VectorList<Node> items;
    private HashtableMap<String, Node> itemsByType;

}
