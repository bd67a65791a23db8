/*
 * Describes one ad unit by id, network, key and placement id, with a mutable value; equality and
 * hashing use the id alone, so keys sharing an id collide in sets and maps.
 */
package com.lansaren.opensdk.ad.base.model;

import android.text.TextUtils;

public class AdKey {

    private final String id;
    private final String network;
    private final String key;
    private final String placementId;
    /**
     * Only non-final field; it starts at 0.0 and is left out of equals, hashCode and toString.
     */
    private double value;

    public AdKey(String id, String network, String key, String placementId) {
        this.id = id;
        this.network = network;
        this.key = key;
        this.placementId = placementId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof AdKey) {
            AdKey o = (AdKey) obj;
            // TextUtils.equals treats two null ids as equal, matching hashCode's 0 for a null id.
            return TextUtils.equals(this.id, o.getId());
        }
        return false;
    }

    /**
     * Matches equals: the id alone, with a null id hashing as 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "AdKey{" +
                "id='" + id + '\'' +
                ", network='" + network + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getNetwork() {
        return network;
    }

    public String getPlacementId() {
        return placementId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
