/*
 * Carries one vehicle's six string fields, all passed together to the constructor and read back
 * through getters, with no setters to change them later.
 */
package com.selbevio.docdekho.model;

public class VehicleData {

    /**
     * Dates and the image are kept as plain strings with no parsing or checks, so their format is
     * whatever the caller supplies.
     */
    private String VehicleID,VehicleNumber,vehicletype,RegistrationDate,RCDate,VehicleImage;

    public VehicleData(String VehicleID, String VehicleNumber, String vehicletype, String RegistrationDate, String RCDate, String VehicleImage) {
        this.VehicleID = VehicleID;
        this.VehicleNumber = VehicleNumber;
        this.vehicletype = vehicletype;
        this.RegistrationDate = RegistrationDate;
        this.RCDate = RCDate;
        this.VehicleImage = VehicleImage;
    }

    public String getVehicleID() {
        return VehicleID;
    }

    public String getVehicleNumber() {
        return VehicleNumber;
    }

    /**
     * This getter follows its field's lowercase spelling, so callers must write getvehicletype
     * exactly.
     */
    public String getvehicletype() {
        return vehicletype;
    }

    public String getRegistrationDate() {
        return RegistrationDate;
    }

    public String getRCDate() {
        return RCDate;
    }

    public String getVehicleImage() {
        return VehicleImage;
    }
}
