/*
 * Registers, looks up, lists and updates push devices on the devices endpoint through the
 * RestClient singleton, mapping the responses with Gson. createDevice posts a flat JSON object
 * with name, platform, push token and the Android external id, while updateDevicePushToken wraps
 * its fields under a "device" key and sends a PUT. getDeviceUsingExternalID builds on listDevices,
 * which parses the devices array entry by entry. Request failures surface as IOException; a parse
 * problem in the list yields null.
 */
package com.tortevo.wallpaper.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.RestClient;
import com.tortevo.wallpaper.general.util.AndroidUtility;
import com.tortevo.wallpaper.general.util.StringUtility;
import com.tortevo.wallpaper.model.Device;
import com.tortevo.wallpaper.model.Devices;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesHandler extends BaseHandler {
    public static Device createDevice(Context appContext, String name, String reg_id) throws JSONException, IOException {
        String apiURL = Configuration.getDevicesEndPoint();
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("device_type", "android");
        json.put("push_token", reg_id);
        json.put("external_id", AndroidUtility.getAndroidExternalID());
        String response = RestClient.getInstance().doPost(apiURL, json);
        Device device = (Device)parseWSResponse(response, Device.class);
        // A response that parses but carries no uuid, such as an error body, is logged and
        // reported as null.
        if (device == null || StringUtility.isNullOrEmpty(device.getUuid())) {
            Log.e("DevicesHandler.createDevice()", "device error: " + response);
            device = null;
        }
        return device;
    }

    /**
     * Unlike createDevice, this returns the parsed response without checking it for a uuid.
     */
    public static Device getDevice(Context appContext, String device_uuid) throws IOException {
        String apiURL = Configuration.getDevicesEndPoint() + "/" + device_uuid;
        String response = RestClient.getInstance().doGet(apiURL);
        return (Device)parseWSResponse(response, Device.class);
    }

    /**
     * Only the first 1000 devices are listed, so a match beyond that is not found; a null list
     * from a parse error finds no device.
     */
    public static Device getDeviceUsingExternalID(Context appContext, String external_id) throws IOException {
        // Scans the full device list for a matching external id
        Device device = null;
        Devices devices = listDevices(appContext);
        if (devices == null) {
            return null;
        }
        // Takes the first device whose external id equals the argument; devices without an
        // external id are skipped, and a null argument never matches.
        for (Device d: devices.getDevices()) {
            if (d.getExternal_id() != null && d.getExternal_id().equals(external_id)) {
                device = d;
                Log.i("external_id", device.getExternal_id());
                break;
            }
        }
        return device;
    }

    public static Device updateDevicePushToken(Context appContext, Device device, String registration_id) throws IOException {
        String apiURL = Configuration.getDevicesEndPoint() + "/" + device.getUuid();
        JSONObject json = new JSONObject();
        JSONObject rootJson = new JSONObject();
        // A JSONException here is only printed, so the PUT still goes out with whatever fields
        // were set before it.
        try {
            json.put("uuid", device.getUuid());
            json.put("push_token", registration_id);
            rootJson.put("device", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = RestClient.getInstance().doPut(apiURL, rootJson);
        return (Device)parseWSResponse(response, Device.class);
    }

    public static Devices listDevices(Context appContext) throws IOException {
        String apiURL = Configuration.getDevicesEndPoint() + "?per_page=1000";
        String response = RestClient.getInstance().doGet(apiURL);
        return parseDevicesArray(response);
    }

    /**
     * Expects an object holding a "devices" array, e.g. {"devices":[{...},{...}]} gives a Devices
     * with two entries. Any parse or shape error, including a missing array, prints the trace and
     * returns null rather than an empty list.
     */
    protected static Devices parseDevicesArray(String response) {
        Devices devices = null;
        try {
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(response);
            JsonArray array = json.getAsJsonObject().getAsJsonArray("devices");
            Iterator<JsonElement> iter = array.iterator();
            devices = new Devices();
            while (iter.hasNext()) {
                JsonElement entry = iter.next();
                Gson gson = new Gson();
                Device device = gson.fromJson(entry, Device.class);
                devices.add(device);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            devices = null;
        }
        return devices;
    }
}
