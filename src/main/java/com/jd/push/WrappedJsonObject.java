/*
 * Subclasses JSONObject but forwards every overridden call to a delegate object, and adds Java
 * serialization. The delegate is transient: writeObject stores its JSON text after the default
 * fields, and readObject rebuilds a new JSONObject from that text in the same order. Nested
 * objects and arrays come back as new wrappers from the get methods but as plain values from the
 * opt methods. JsonParser produces these objects, and JumpCommand reads "category" and "des" from
 * them through optString.
 */
package com.jd.push;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrappedJsonObject extends JSONObject implements Serializable {

    // JSONObject is not serializable: the delegate is written as its JSON text.
    private transient JSONObject delegate;

    public WrappedJsonObject(JSONObject target) {
        this.delegate = target;
    }

    public WrappedJsonObject() {
        this.delegate = new JSONObject();
    }

    /**
     * The text is written after the default fields, and readObject must read it at the same point.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(this.delegate.toString());
    }

    /**
     * JSONObject is not Serializable, so its no-argument constructor runs while reading and the
     * inherited map stays empty. All data comes from the rebuilt delegate. Values are re-parsed
     * from text, so their Java types follow the parser, not the original: a Long 5 comes back as
     * an Integer, and jsonToBundle then stores it with putInt.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            this.delegate = new JSONObject((String) in.readObject());
        } catch (JSONException e) {
            // A JSON parse failure is rethrown as InvalidObjectException, so it reaches the caller
            // as an IOException from reading.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @Override
    public JSONObject accumulate(String key, Object value) throws JSONException {
        return this.delegate.accumulate(key, value);
    }

    @Override
    public Object get(String key) throws JSONException {
        return this.delegate.get(key);
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        return this.delegate.getBoolean(name);
    }

    @Override
    public double getDouble(String name) throws JSONException {
        return this.delegate.getDouble(name);
    }

    @Override
    public int getInt(String name) throws JSONException {
        return this.delegate.getInt(name);
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        // Wraps the child array; getWrappedArray gives the same result already typed as
        // WrappedJsonArray.
        return this.getWrappedArray(name);
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        return this.getWrappedObject(name);
    }

    public WrappedJsonArray getWrappedArray(String name) throws JSONException {
        return new WrappedJsonArray(this.delegate.getJSONArray(name));
    }

    public WrappedJsonObject getWrappedObject(String name) throws JSONException {
        return new WrappedJsonObject(this.delegate.getJSONObject(name));
    }

    @Override
    public long getLong(String name) throws JSONException {
        return this.delegate.getLong(name);
    }

    @Override
    public String getString(String name) throws JSONException {
        return this.delegate.getString(name);
    }

    @Override
    public boolean has(String name) {
        return this.delegate.has(name);
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public boolean isNull(String name) {
        return this.delegate.isNull(name);
    }

    @Override
    public Iterator keys() {
        // Iterates the delegate's keys; SchemeChecker.jsonToBundle walks this iterator to build
        // the Bundle.
        return this.delegate.keys();
    }

    @Override
    public int length() {
        return this.delegate.length();
    }

    @Override
    public JSONArray names() {
        return this.delegate.names();
    }

    @Override
    public Object opt(String key) {
        return this.delegate.opt(key);
    }

    @Override
    public boolean optBoolean(String key, boolean defaultValue) {
        return this.delegate.optBoolean(key, defaultValue);
    }

    @Override
    public boolean optBoolean(String key) {
        return this.delegate.optBoolean(key);
    }

    @Override
    public double optDouble(String key, double defaultValue) {
        return this.delegate.optDouble(key, defaultValue);
    }

    @Override
    public double optDouble(String key) {
        return this.delegate.optDouble(key);
    }

    @Override
    public int optInt(String key, int defaultValue) {
        return this.delegate.optInt(key, defaultValue);
    }

    @Override
    public int optInt(String key) {
        return this.delegate.optInt(key);
    }

    @Override
    public JSONArray optJSONArray(String key) {
        // Returns the child unwrapped, unlike getJSONArray.
        return this.delegate.optJSONArray(key);
    }

    @Override
    public JSONObject optJSONObject(String key) {
        return this.delegate.optJSONObject(key);
    }

    @Override
    public long optLong(String key, long defaultValue) {
        return this.delegate.optLong(key, defaultValue);
    }

    @Override
    public long optLong(String key) {
        return this.delegate.optLong(key);
    }

    @Override
    public String optString(String key, String defaultValue) {
        return this.delegate.optString(key, defaultValue);
    }

    @Override
    public String optString(String key) {
        return this.delegate.optString(key);
    }

    @Override
    public JSONObject put(String name, boolean value) throws JSONException {
        return this.delegate.put(name, value);
    }

    @Override
    public JSONObject put(String name, double value) throws JSONException {
        return this.delegate.put(name, value);
    }

    @Override
    public JSONObject put(String name, int value) throws JSONException {
        return this.delegate.put(name, value);
    }

    @Override
    public JSONObject put(String name, long value) throws JSONException {
        return this.delegate.put(name, value);
    }

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        return this.delegate.put(name, value);
    }

    @Override
    public JSONObject putOpt(String name, Object value) throws JSONException {
        return this.delegate.putOpt(name, value);
    }

    @Override
    public Object remove(String name) {
        return this.delegate.remove(name);
    }

    @Override
    public JSONArray toJSONArray(JSONArray names) throws JSONException {
        return this.delegate.toJSONArray(names);
    }

    @Override
    public String toString() {
        // JumpCommand stores this text as the "params" extra, and writeObject serializes the same
        // text.
        return this.delegate.toString();
    }

    @Override
    public String toString(int indentSpaces) throws JSONException {
        return this.delegate.toString(indentSpaces);
    }
}
