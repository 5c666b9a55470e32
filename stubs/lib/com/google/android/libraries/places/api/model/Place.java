package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Places SDK's Place (the Places SDK is not served here): a picked place with
 * the members the app reads, made through its builder.
 */
public abstract class Place {
    public abstract String getName();

    public abstract String getAddress();

    public abstract LatLng getLatLng();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String name;
        private String address;
        private LatLng latLng;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        /**
         * A built place has only a name, an address and a LatLng, while the SDK's Place also
         * carries an id, types and more, set through further builder methods.
         */
        public Place build() {
            String name = this.name;
            String address = this.address;
            LatLng latLng = this.latLng;
            return new Place() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getAddress() {
                    return address;
                }

                @Override
                public LatLng getLatLng() {
                    return latLng;
                }
            };
        }
    }
}
