/*
 * Immutable value produced by the mappers. It holds the record's key, its entity class, a map of
 * greenDAO properties to field values, and nested results for to-one and one-to-many
 * relationships, so one value can describe a small object graph.
 */
package com.sydetec.android.sdk.internal.client.mapper;

import de.greenrobot.dao.Property;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Immutable class that encapsulates the results of fully mapping a JSONObject into its data model
 */
public final class MapperResult {
    /**
     * Non-null identifier of the mapped record; parseEmptyObjectWithIdentifer puts the identifier
     * string here.
     */
    public final String key;
    public final Class<?> entity;
    public final Map<Property, Object> fields;
    public final Map<Property, MapperResult> toOneRelationships;
    public final Map<Property, List<MapperResult>> oneToManyRelationships;

    public MapperResult(String key, Class<?> entity, Map<Property, Object> fields) {
        this(key, entity, fields, null, null);
    }

    public MapperResult(String key, Class<?> entity, Map<Property, Object> fields, Map<Property, MapperResult> toOneRelationships) {
        this(key, entity, fields, toOneRelationships, null);
    }

    /**
     * A null key or entity is rejected with NullPointerException. A null map becomes an empty map,
     * so readers of the three map fields never need null checks.
     */
    public MapperResult(String key, Class<?> entity, Map<Property, Object> fields, Map<Property, MapperResult> toOneRelationships, Map<Property, List<MapperResult>> oneToManyRelationships) {
        if (key == null || entity == null) {
            throw new NullPointerException("Cannot have a null key or entity for the mapper result");
        }

        this.key = key;
        this.entity = entity;

        if (fields != null) {
            // unmodifiableMap wraps the passed map rather than copying it, so a caller who changes
            // that map afterwards would see the change show through here.
            this.fields = Collections.unmodifiableMap(fields);
        } else {
            this.fields = Collections.emptyMap();
        }

        if (toOneRelationships != null) {
            this.toOneRelationships = Collections.unmodifiableMap(toOneRelationships);
        } else {
            this.toOneRelationships = Collections.emptyMap();
        }

        if (oneToManyRelationships != null) {
            this.oneToManyRelationships = Collections.unmodifiableMap(oneToManyRelationships);
        } else {
            this.oneToManyRelationships = Collections.emptyMap();
        }
    }

    @Override
    public String toString() {
        return "[" +
                "key=" + key +
                ", entity=" + entity.getSimpleName() +
                ", fields=" + fields +
                ", toOneRelationships=" + toOneRelationships +
                ", oneToManyRelationships=" + oneToManyRelationships +
               "]";
    }

}
