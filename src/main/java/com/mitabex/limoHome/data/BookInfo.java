/*
 * Holds one booking's details as a mutable, Serializable bean. It covers pickup and drop places
 * with coordinates, the booked location, pickup time, trip type and vehicle model, and passenger
 * extras such as notes, flight number and sign name. It also holds fare and duration estimates and
 * payment figures: advance payment, wallet and remaining amounts, and a cash-pay status and
 * message. Each value has a plain getter and setter with no checks or derived values, so a caller
 * fills the object step by step and reads it back later.
 */
package com.mitabex.limoHome.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class's shape; adding, removing
 * or retyping a field makes instances serialized earlier unreadable. Every field is a String, int
 * or double, so an instance serializes without needing other Serializable types.
 */
public class BookInfo implements Serializable {

    /**
     * Most String fields start as empty strings, so their getters return "" rather than null until
     * a setter stores null; motorModel, responseIfAny and manualPriceAdvanceAmt have no
     * initializer and start null.
     */
    private String pickupPlace = "";
    private String dropupPlace = "";
    private String pickupTime = "";
    private String motorModel;
    private String  notes = "";
    private String  flightNumber = "";
    private String  signPlateName = "";
    /**
     * No initializer, so it reads 0 until set.
     */
    private int tripType;
    /**
     * Held as a String starting at "0", unlike the int tripType.
     */
    private String travelModelId = "0";
    /**
     * These doubles all start at 0.0, so an unset coordinate reads as latitude 0, longitude 0 and
     * cannot be told apart from a real point there.
     */
    private double  pickupLatitude, pickupLongitude, dropupLatitude, dropupLongitude, approxDuration,
            approxDistance, approxTripFare, advancePaymentAmt, bookedLatitude, bookedLongitude;

    private int trip_id;
    private String bookedLocation = "";
    private String responseIfAny;
    /**
     * Money values come in two types: balanceAmt, the advance amount and the fares are doubles,
     * while walletAmt, tripRemainingAmt, minusWalletAmt and manualPriceAdvanceAmt are Strings, so
     * arithmetic on the latter needs parsing that copes with the empty default.
     */
    private double balanceAmt;
    private String walletAmt = "";
    private String tripRemainingAmt = "";
    private String minusWalletAmt = "";
    private String driverCashPayMessage = "";
    /**
     * These explicit zeros are the same as Java's defaults for int and double.
     */
    private int driverCashPayStatus = 0;
    private double afterCashPayTotal = 0;
    private double estimateTime = 0;
    private double totTripFare;
    /**
     * Both start at 0 and are reached through getAdvancePaymentSetting and getFarePricingType,
     * whose names differ from these fields.
     */
    private int advancePaySetting,farePricingType;
    private String manualPriceAdvanceAmt;

    public String getManualPriceAdvanceAmt() {
        return manualPriceAdvanceAmt;
    }

    /**
     * Stores the value as given, null included; none of the setters here check or convert their
     * input.
     */
    public void setManualPriceAdvanceAmt(String manualPriceAdvanceAmt) {
        this.manualPriceAdvanceAmt = manualPriceAdvanceAmt;
    }

    public int getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(int trip_id) {
        this.trip_id = trip_id;
    }

    public double getEstimateTime() {
        return estimateTime;
    }

    public void setEstimateTime(double estimateTime) {
        this.estimateTime = estimateTime;
    }

    public double getPickupLatitude() {
        return pickupLatitude;
    }

    public void setPickupLatitude(double pickupLatitude) {
        this.pickupLatitude = pickupLatitude;
    }

    public double getPickupLongitude() {
        return pickupLongitude;
    }

    public void setPickupLongitude(double pickupLongitude) {
        this.pickupLongitude = pickupLongitude;
    }

    public double getDropupLatitude() {
        return dropupLatitude;
    }

    public void setDropupLatitude(double dropupLatitude) {
        this.dropupLatitude = dropupLatitude;
    }

    public double getDropupLongitude() {
        return dropupLongitude;
    }

    public void setDropupLongitude(double dropupLongitude) {
        this.dropupLongitude = dropupLongitude;
    }

    public double getBookedLatitude() {
        return bookedLatitude;
    }

    public void setBookedLatitude(double bookedLatitude) {
        this.bookedLatitude = bookedLatitude;
    }

    public double getBookedLongitude() {
        return bookedLongitude;
    }

    public void setBookedLongitude(double bookedLongitude) {
        this.bookedLongitude = bookedLongitude;
    }

    /**
     * Advance amount as a double; manualPriceAdvanceAmt is a separate String value.
     */
    public double getAdvancePaymentAmt() {
        return advancePaymentAmt;
    }

    public void setAdvancePaymentAmt(double advancePaymentAmt) {
        this.advancePaymentAmt = advancePaymentAmt;
    }

    public double getApproxTripFare() {
        return approxTripFare;
    }

    public void setApproxTripFare(double approxTripFare) {
        this.approxTripFare = approxTripFare;
    }

    public double getApproxDistance() {
        return approxDistance;
    }

    public void setApproxDistance(double approxDistance) {
        this.approxDistance = approxDistance;
    }

    public double getApproxDuration() {
        return approxDuration;
    }

    public void setApproxDuration(double approxDuration) {
        this.approxDuration = approxDuration;
    }

    public String getTravelModelId() {
        return travelModelId;
    }

    public void setTravelModelId(String travelModelId) {
        this.travelModelId = travelModelId;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public String getPickupPlace() {
        return pickupPlace;
    }

    public void setPickupPlace(String pickupPlace) {
        this.pickupPlace = pickupPlace;
    }

    public String getDropupPlace() {
        return dropupPlace;
    }

    public void setDropupPlace(String dropupPlace) {
        this.dropupPlace = dropupPlace;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getMotorModel() {
        return motorModel;
    }

    public void setMotorModel(String motorModel) {
        this.motorModel = motorModel;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getSignPlateName() {
        return signPlateName;
    }

    public void setSignPlateName(String signPlateName) {
        this.signPlateName = signPlateName;
    }

    public String getBookedLocation() {
        return bookedLocation;
    }

    public void setBookedLocation(String bookedLocation) {
        this.bookedLocation = bookedLocation;
    }

    public String getResponseIfAny() {
        return responseIfAny;
    }

    public void setResponseIfAny(String responseIfAny) {
        this.responseIfAny = responseIfAny;
    }

    public double getBalanceAmt() {
        return balanceAmt;
    }

    public void setBalanceAmt(double balanceAmt) {
        this.balanceAmt = balanceAmt;
    }

    public String getWalletAmt() {
        return walletAmt;
    }

    public void setWalletAmt(String walletAmt) {
        this.walletAmt = walletAmt;
    }

    public String getTripRemainingAmt() {
        return tripRemainingAmt;
    }

    public void setTripRemainingAmt(String tripRemainingAmt) {
        this.tripRemainingAmt = tripRemainingAmt;
    }

    public String getMinusWalletAmt() {
        return minusWalletAmt;
    }

    public void setMinusWalletAmt(String minusWalletAmt) {
        this.minusWalletAmt = minusWalletAmt;
    }

    public String getDriverCashPayMessage() {
        return driverCashPayMessage;
    }

    public void setDriverCashPayMessage(String driverCashPayMessage) {
        this.driverCashPayMessage = driverCashPayMessage;
    }

    public int getDriverCashPayStatus() {
        return driverCashPayStatus;
    }

    public void setDriverCashPayStatus(int driverCashPayStatus) {
        this.driverCashPayStatus = driverCashPayStatus;
    }

    /**
     * The accessors are named after totalAfterCashPay while the field is afterCashPayTotal, so a
     * search by the field name does not find them.
     */
    public double getTotalAfterCashPay() {
        return afterCashPayTotal;
    }

    public void setTotalAfterCashPay(double afterCashPayTotal) {
        this.afterCashPayTotal = afterCashPayTotal;
    }

    public double getTotTripFare() {
        return totTripFare;
    }

    public void setTotTripFare(double totTripFare) {
        this.totTripFare = totTripFare;
    }

    public int getAdvancePaymentSetting() {
        return advancePaySetting;
    }

    public void setAdvancePaymentSetting(int advancePaySetting) {
        this.advancePaySetting = advancePaySetting;
    }

    public int getFarePricingType() {
        return farePricingType;
    }

    public void setFarePricingType(int farePricingType) {
        this.farePricingType = farePricingType;
    }
}
