/*
 * A Serializable record of one approval request. It holds who asked (name, phone, e-mail, gender,
 * icon), which apartment, the request's type and code, attached verification pictures and
 * vehicles. Every field has a plain getter and setter with no checks, so the object can be filled
 * field by field. Because it is Serializable it can travel whole as one Intent or Bundle extra.
 * Java serialization also writes every object its fields reach.
 */
package com.app.nobrokerhood.models;

import java.io.Serializable;

import java.util.List;
import java.util.HashMap;

public class ApprovalDetails implements Serializable {
    private String id;
    private String name;
    private String icon;
    /**
     * type and typeUI are separate strings. Nothing here derives one from the other, so each has
     * to be set on its own.
     */
    private String type;
    private String typeUI;
    private String phoneNumber;
    /**
     * requestedDate is plain text, and no date format is checked or parsed here.
     */
    private String requestedDate;
    private String permanentAddress;
    /**
     * Each key maps to a list of VerificationDetails. Serializing this object also writes every
     * VerificationDetails in the map, so if that class is not Serializable the write fails with
     * NotSerializableException.
     */
    private HashMap<String, List<VerificationDetails>> attachedPicList;
    private String code;
    /**
     * apartmentName is a list of strings while apartmentId is a single value, and this class does
     * not tie the two together.
     */
    private List<String> apartmentName;
    private String apartmentId;
    private String residentType;
    private String emailId;
    private String gender;
    /**
     * The same serialization rule covers VehicleModel. vehicleType and vehicleNumber are single
     * strings kept apart from this list. Setters store the given list reference as is, and getters
     * return that same reference.
     */
    private List<VehicleModel> vehicleModel;
    private String vehicleType;
    private String vehicleNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeUI() {
        return typeUI;
    }

    public void setTypeUI(String typeUI) {
        this.typeUI = typeUI;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getPermanentAddress() {
        return permanentAddress;
    }

    public void setPermanentAddress(String permanentAddress) {
        this.permanentAddress = permanentAddress;
    }

    public HashMap<String, List<VerificationDetails>> getAttachedPicList() {
        return attachedPicList;
    }

    public void setAttachedPicList(HashMap<String, List<VerificationDetails>> attachedPicList) {
        this.attachedPicList = attachedPicList;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getApartmentName() {
        return apartmentName;
    }

    public void setApartmentName(List<String> apartmentName) {
        this.apartmentName = apartmentName;
    }

    public String getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(String apartmentId) {
        this.apartmentId = apartmentId;
    }

    public String getResidentType() {
        return residentType;
    }

    public void setResidentType(String residentType) {
        this.residentType = residentType;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public List<VehicleModel> getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(List<VehicleModel> vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }
}
