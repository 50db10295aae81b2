/*
 * Wraps one ParamMap in a Serializable holder. toString prints the map, or an empty map part when
 * none is set.
 */
package com.jd.push;

import java.io.Serializable;

public class SerializableContainer implements Serializable {
	private ParamMap map;

	public void setMap(ParamMap map) {
		this.map = map;
	}

	@Override
	public String toString() {
		return "SerializableContainer[" +
				"map:" + (map == null ? "" : map.toString()) +
				"]";
	}
}
