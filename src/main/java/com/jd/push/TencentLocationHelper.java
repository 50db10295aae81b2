/*
 * Caches one device location from Tencent's location SDK. startLocation asks for updates every 5
 * seconds in GCJ-02 coordinates, with this object as listener. The first successful fix is stored
 * and updates stop, so each start yields at most one stored fix. Until then, getLocationData
 * returns zero coordinates and no address.
 */
package com.jd.push;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.Serializable;

public class TencentLocationHelper implements TencentLocationListener{

	/**
	 * Created eagerly, with the class.
	 */
	private static final TencentLocationHelper instance = new TencentLocationHelper();
	private TencentLocationManager locationManager;

	//当前缓存的位置
	private LocationData locationData;

	public TencentLocationHelper(){
		locationData = new LocationData();
	}

	public static TencentLocationHelper getInstance(){
		return instance;
	}

	public void startLocation(Context context) {
		locationManager = TencentLocationManager.getInstance(context);
		locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setInterval(5 * 1000);
		locationManager.requestLocationUpdates(request, this);
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String
			reason) {
		String msg = "";
		if (error == TencentLocation.ERROR_OK) {

			String poiName = location.getAddress();

			locationData.setAddress(poiName);
			locationData.setLatitude(location.getLatitude());
			locationData.setLongitude(location.getLongitude());

			// Stops after the first good fix; after an error, updates keep coming and a later one
			// may succeed.
			stopLocation();
		} else {
			msg = "定位失败: " + reason;
		}
		LogUtils.debug("LocationUtils", msg);
	}


	public boolean stopLocation(){
		boolean stopSuccess = true;
		try{
			// If startLocation never ran, locationManager is null and the resulting exception
			// makes this return false.
			locationManager.removeUpdates(this);

		}catch (Exception e){
			stopSuccess = false;
		}

		return stopSuccess;
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		// Only the denied status is logged; other statuses are ignored.
		if(status == TencentLocationListener.STATUS_DENIED){
			LogUtils.debug("LocationUtils","定位权限被禁用!");
		}
	}

	public LocationData getLocationData() {
		return locationData;
	}

	/**
	 * A mutable holder overwritten in place by each fix, so readers who hold it see later updates.
	 */
	public static class LocationData implements Serializable{
		private double latitude;
		private double longitude;
		private String address;

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}
}
