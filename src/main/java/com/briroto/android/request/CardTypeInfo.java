package com.briroto.android.request;

/**
 * Holds three string properties.
 */
class CardTypeInfo implements TicketProperties
{
    private String name;
    private String type;
    private String value;

    public CardTypeInfo()
    {
    }

    @Override
    public String getAddress() { return name; }

    @Override
    public String getDisplayName() { return type; }

    @Override
    public String getAvatarUrl() { return value; }

    @Override
    public void setName(String name) { this.name = name; }

    @Override
    public void setCardId(String type) { this.type = type; }

    @Override
    public void setNickname(String price) { this.value = price; }

    // The owner setters fill the same three properties: phone as the address, name as the
    // display name and id as the third value.
    @Override
    public void setOwnerPhone(String value) { this.name = value; }

    @Override
    public void setOwnerName(String value) { this.type = value; }

    @Override
    public void setOwnerId(String value) { this.value = value; }
}
