// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.DynamicOps): the data format a codec reads
// and writes. The stand-in's codecs work on JSON only (JsonOps).
package com.mojang.serialization;

/**
 * DataFixerUpper's DynamicOps has no toJson; it converts between formats with convertTo.
 */
public interface DynamicOps<T> {
    /** The value as a JSON tree. */
    com.google.gson.JsonElement toJson(T value);
}
