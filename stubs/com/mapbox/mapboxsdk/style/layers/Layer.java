// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: a layer records its id and properties.
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
    private final String mId;
    private final Map<String, Object> mProperties = new LinkedHashMap<>();

    protected Layer(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> p : properties) {
            mProperties.put(p.name, p.value);
        }
    }

    public Object getProperty(String name) {
        return mProperties.get(name);
    }
}
