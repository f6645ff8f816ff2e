/*
 * Represents one resident with identity, contact, status and placement fields. The constructor
 * sets the ten public fields, and the private ones start null until their setters run. Through
 * UnitLocation it reports a floor and an apartment name; the name depends on app-wide state read
 * from AppUtils at each call. The nested MainModel types are small header and resident holders
 * that share one marker type.
 */
package com.app.nobrokerhood.models;

import com.app.nobrokerhood.callbacks.UnitLocation;
import com.app.nobrokerhood.utilities.AppUtils;

public class ResidentByBlockApartmentResident implements UnitLocation {

    public String id;
    /**
     * Boolean wrappers rather than primitives, so status, reindexEsFlag and blocked can be null;
     * unboxing a null into boolean throws NullPointerException.
     */
    public Boolean status;
    public String createdOn;
    public String lastUpdatedOn;
    public Boolean reindexEsFlag;
    public String name;
    public String code;
    public String email;
    public String phone;
    public String photo;
    private String designation;
    private String type;
    private Boolean blocked;
    private String occupancyStatus;
    private String floorNumber;
    private String department;
    private String apartmentId;
    private String apartmentName;

    public ResidentByBlockApartmentResident(String id, Boolean status, String createdOn, String lastUpdatedOn, Boolean reindexEsFlag, String name, String code, String email, String phone, String photo) {
        this.id = id;
        this.status = status;
        this.createdOn = createdOn;
        this.lastUpdatedOn = lastUpdatedOn;
        this.reindexEsFlag = reindexEsFlag;
        this.name = name;
        this.code = code;
        this.email = email;
        this.phone = phone;
        this.photo = photo;
    }

    public String getApartmentId() {
        return apartmentId;
    }

    @Override
    public String getApartmentName() {
        // Checked on every call, not cached. In a commercial society a resident with department
        // "Sales" and apartmentName "A-101" reports "Sales"; otherwise it reports "A-101".
        if(AppUtils.isCurrentSocietyCommercial()){
            return department;
        }
        return apartmentName;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public String getCode() {
        return code;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDepartment() {
        return department;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String getFloorNumber() {
        return floorNumber;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public String getName() {
        return name;
    }

    public String getOccupancyStatus() {
        return occupancyStatus;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public Boolean getReindexEsFlag() {
        return reindexEsFlag;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }


    public void setApartmentId(String apartmentId) {
        this.apartmentId = apartmentId;
    }

    /**
     * Only read by getApartmentName when the current society is not commercial.
     */
    public void setApartmentName(String apartmentName) {
        this.apartmentName = apartmentName;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * In a commercial society this value is returned as the apartment name.
     */
    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOccupancyStatus(String occupancyStatus) {
        this.occupancyStatus = occupancyStatus;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReindexEsFlag(Boolean reindexEsFlag) {
        this.reindexEsFlag = reindexEsFlag;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Marker with no methods; AppHeader, Header and AppResident implement it so they can be held
     * under one type.
     */
    public interface MainModel {
    }

    public static class AppHeader implements MainModel {
        public String header;

        public AppHeader(String header) {
            this.header = header;
        }
    }

    /**
     * Has no constructor, so header is null until assigned directly.
     */
    public static class Header implements MainModel {
        public String header;

    }

    /**
     * Inherits the header field and constructor from AppHeader; name is public and stays null
     * until set directly.
     */
    public static class AppResident extends AppHeader implements MainModel {
        public String name;

        public AppResident(String header) {
            super(header);
        }
    }
}
