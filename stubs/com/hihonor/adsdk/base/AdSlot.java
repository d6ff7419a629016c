/* Stand-in for the ad SDK, which no registry here serves: the members that the library calls. */
package com.hihonor.adsdk.base;

public class AdSlot {
    public String slotId;
    /** The ad's width in pixels; 0 when none is set. */
    public int width;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setSlotId(String slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setWidth(int width) {
            slot.width = width;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
