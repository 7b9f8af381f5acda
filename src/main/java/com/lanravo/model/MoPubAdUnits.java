package com.lanravo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad units of one ad location (e.g. "interstitial"), one unit per device type.
 */
public class MoPubAdUnits {
    private String location;
    private List<AdUnit> adUnits;

    public String getLocation() {
        return location;
    }

    public List<AdUnit> getAdUnits() {
        return adUnits != null ? adUnits : new ArrayList<>();
    }

    /**
     * One MoPub ad unit id and the device type it is for (e.g. "AndroidPhone_portrait").
     */
    public static class AdUnit {
        private String unit;
        private String type;

        public String getUnit() {
            return unit;
        }

        public String getType() {
            return type;
        }
    }
}
