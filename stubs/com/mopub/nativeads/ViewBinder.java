// Stand-in for MoPub's view binder (which views of a layout show which ad asset). The stand-in
// serves no ad, so nothing is ever bound.
package com.mopub.nativeads;

public class ViewBinder {
    private ViewBinder() {
    }

    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public Builder addExtra(String key, int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
