package com.brirodor.model;

/**
 * {@link GetDeviceModel} object to map with result of request to get device information
 */
public class GetDeviceModel {

    /**
     * May be null or empty, so check it before reading data[0].id.
     */
    public DeviceModel[] data;
    public String status;
    public String error;


    public class DeviceModel {

        public String id; //device id
    }
}
