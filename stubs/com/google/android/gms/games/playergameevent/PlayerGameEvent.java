package com.google.android.gms.games.playergameevent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Play Games Services' PlayerGameEvent: a name and its typed properties. */
public class PlayerGameEvent {
    private final String name;
    private final Map<String, Object> properties;

    private PlayerGameEvent(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    public String getName() {
        return name;
    }

    /** The properties in the order they were added, each with the type it was added as. */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public static class Builder {
        private final String name;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder addProperty(String key, long value) { return put(key, value); }
        public Builder addProperty(String key, int value) { return put(key, value); }
        public Builder addProperty(String key, short value) { return put(key, value); }
        public Builder addProperty(String key, byte value) { return put(key, value); }
        public Builder addProperty(String key, double value) { return put(key, value); }
        public Builder addProperty(String key, float value) { return put(key, value); }
        public Builder addProperty(String key, boolean value) { return put(key, value); }
        public Builder addProperty(String key, String value) { return put(key, value); }

        private Builder put(String key, Object value) {
            properties.put(key, value);
            return this;
        }

        public PlayerGameEvent build() {
            return new PlayerGameEvent(name, properties);
        }
    }
}
