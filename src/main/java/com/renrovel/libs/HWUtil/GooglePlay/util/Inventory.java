package com.renrovel.libs.HWUtil.GooglePlay.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Represents an inventory of SKU details and purchases. */
public class Inventory {
    /**
     * Both maps are keyed by product ID, so adding a second entry for the same product replaces
     * the first.
     */
    Map<String, SkuDetails> skuDetails;
    Map<String, Purchase> purchases;

    Inventory() {
        skuDetails = new HashMap<String, SkuDetails>();
        purchases = new HashMap<String, Purchase>();
    }

    /** Returns the listing details for an in-app product. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /** Returns purchase information for a given product, or null if there is no purchase. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** Returns whether or not there exists a purchase of the given product. */
    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /** Return whether or not details about the given product are available. */
    public boolean hasSkuDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    /**
     * Erase a purchase (locally) from the inventory, given its product ID. This should
     * only be called when a purchase has been consumed and the given product is not purchased anymore.
     */
    public void erasePurchase(String sku) {
        // Removing an absent product does nothing.
        if (purchases.containsKey(sku)) purchases.remove(sku);
    }

    /** Returns a list of all owned product IDs. */
    List<String> getAllOwnedSkus() {
        // Returns a copy, so changing the list does not change the inventory.
        return new ArrayList<String>(purchases.keySet());
    }

    /**
     * Collects owned product IDs whose purchase has exactly this item type; a purchase with a null
     * item type throws here.
     */
    List<String> getSkusByType(String itemType) {
        List<String> result = new ArrayList<>();
        
        for(Purchase purchase : purchases.values()) {
            
            if(purchase.getItemType().equals(itemType)) {
                result.add(purchase.getSku());
            }
            
        }
        
        return result;
    }
    
    /** Returns a list of all purchases. */
    public List<Purchase> getAllPurchases() {
        // A copy of the current purchases, in no set order.
        return new ArrayList<Purchase>(purchases.values());
    }

    void addSkuDetails(SkuDetails d) {
        skuDetails.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }
}
