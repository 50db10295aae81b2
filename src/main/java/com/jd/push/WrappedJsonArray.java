/*
 * Subclasses JSONArray but forwards every overridden call to a delegate array, so an existing
 * JSONArray can be used where the subclass is expected. The constructor keeps the reference it is
 * given, and changes made through either object are seen by both. The inherited superclass list
 * stays empty; JSONArray methods not overridden here act on it instead of on the delegate.
 * getJSONArray and getJSONObject return new wrappers around child values, while the opt and put
 * methods return the delegate's own plain objects.
 */
package com.jd.push;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrappedJsonArray extends JSONArray {

    /**
     * Holds all the data, shared with whoever passed the array in.
     */
    private JSONArray delegate;

    public WrappedJsonArray(JSONArray target) {
        this.delegate = target;
    }

    public WrappedJsonArray() {
        this.delegate = new JSONArray();
    }

    @Override
    public boolean equals(Object o) {
        // Unwraps a wrapper argument so two wrappers compare by their delegates. hashCode is
        // forwarded too, which keeps the two consistent.
        return this.delegate.equals(o instanceof WrappedJsonArray ? ((WrappedJsonArray) o).delegate : o);
    }

    @Override
    public Object get(int i) throws JSONException {
        return this.delegate.get(i);
    }

    @Override
    public boolean getBoolean(int i) throws JSONException {
        return this.delegate.getBoolean(i);
    }

    @Override
    public double getDouble(int i) throws JSONException {
        return this.delegate.getDouble(i);
    }

    @Override
    public int getInt(int i) throws JSONException {
        return this.delegate.getInt(i);
    }

    @Override
    public JSONArray getJSONArray(int i) throws JSONException {
        // Wraps the child in a fresh WrappedJsonArray; a missing index or a wrong type still
        // throws from the delegate.
        return this.getWrappedArray(i);
    }

    @Override
    public JSONObject getJSONObject(int i) throws JSONException {
        return this.getWrappedObject(i);
    }

    public WrappedJsonArray getWrappedArray(int i) throws JSONException {
        // Each call builds a new wrapper, so two calls give different objects over the same child
        // array.
        return new WrappedJsonArray(this.delegate.getJSONArray(i));
    }

    public WrappedJsonObject getWrappedObject(int i) throws JSONException {
        return new WrappedJsonObject(this.delegate.getJSONObject(i));
    }

    @Override
    public long getLong(int i) throws JSONException {
        return this.delegate.getLong(i);
    }

    @Override
    public String getString(int i) throws JSONException {
        return this.delegate.getString(i);
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public boolean isNull(int i) {
        return this.delegate.isNull(i);
    }

    @Override
    public String join(String s) throws JSONException {
        return this.delegate.join(s);
    }

    @Override
    public int length() {
        return this.delegate.length();
    }

    @Override
    public Object opt(int i) {
        return this.delegate.opt(i);
    }

    @Override
    public boolean optBoolean(int i, boolean b) {
        return this.delegate.optBoolean(i, b);
    }

    @Override
    public boolean optBoolean(int i) {
        return this.delegate.optBoolean(i);
    }

    @Override
    public double optDouble(int i, double v) {
        return this.delegate.optDouble(i, v);
    }

    @Override
    public double optDouble(int i) {
        return this.delegate.optDouble(i);
    }

    @Override
    public int optInt(int i, int i2) {
        return this.delegate.optInt(i, i2);
    }

    @Override
    public int optInt(int i) {
        return this.delegate.optInt(i);
    }

    @Override
    public JSONArray optJSONArray(int i) {
        // Unlike getJSONArray, returns the child unwrapped, or null when it is absent or not an
        // array.
        return this.delegate.optJSONArray(i);
    }

    @Override
    public JSONObject optJSONObject(int i) {
        return this.delegate.optJSONObject(i);
    }

    @Override
    public long optLong(int i, long l) {
        return this.delegate.optLong(i, l);
    }

    @Override
    public long optLong(int i) {
        return this.delegate.optLong(i);
    }

    @Override
    public String optString(int i, String s) {
        return this.delegate.optString(i, s);
    }

    @Override
    public String optString(int i) {
        return this.delegate.optString(i);
    }

    @Override
    public JSONArray put(boolean b) {
        // The put methods return the delegate, not this wrapper, so chained calls continue on the
        // plain array over the same data.
        return this.delegate.put(b);
    }

    @Override
    public JSONArray put(double v) throws JSONException {
        return this.delegate.put(v);
    }

    @Override
    public JSONArray put(int i, boolean b) throws JSONException {
        return this.delegate.put(i, b);
    }

    @Override
    public JSONArray put(int i, double v) throws JSONException {
        return this.delegate.put(i, v);
    }

    @Override
    public JSONArray put(int i, int i2) throws JSONException {
        return this.delegate.put(i, i2);
    }

    @Override
    public JSONArray put(int i, long l) throws JSONException {
        return this.delegate.put(i, l);
    }

    @Override
    public JSONArray put(int i, Object o) throws JSONException {
        return this.delegate.put(i, o);
    }

    @Override
    public JSONArray put(int i) {
        return this.delegate.put(i);
    }

    @Override
    public JSONArray put(long l) {
        return this.delegate.put(l);
    }

    @Override
    public JSONArray put(Object o) {
        return this.delegate.put(o);
    }

    @Override
    public JSONObject toJSONObject(JSONArray jsonArray) throws JSONException {
        return this.delegate.toJSONObject(jsonArray);
    }

    @Override
    public String toString() {
        // Text output is the delegate's, so a wrapper prints exactly like the array it wraps.
        return this.delegate.toString();
    }

    @Override
    public String toString(int i) throws JSONException {
        return this.delegate.toString(i);
    }

}
