/*
 * Stores one record of sixteen String values and one boolean flag, all supplied at once to the
 * single constructor and then exposed through unchecked getters and setters. Despite the JSON_TAG
 * prefix, each field is a per-object instance value, not a constant key. Several fields have
 * near-identical names, such as JSON_TAG_pin and JSON_TAG_PIN or JSON_TAG_CONFIRMATIONNUM and
 * JSON_TAG_CONFIRMATION_NUM, yet each is a separate field with its own accessors, so writing one
 * leaves its look-alike unchanged.
 */
package com.obbelia.model_classes_p;

public class Redemption_history_fragment_been {

    /**
     * The empty-string defaults are always overwritten, because the constructor assigns every
     * field; a null argument leaves the field null.
     */
    String JSON_TAG_PERIOD="",JSON_TAG_TIMESTAMPASSTRING="",JSON_TAG_AMOUNTSPENT="",JSON_TAG_pin="",JSON_TAG_DEAL="",JSON_TAG_BUSGUID="",
            JSON_TAG_TIMESTAMP="",JSON_TAG_VERIFIEDBY="",JSON_TAG_ACCFULLNAME="",
            JSON_TAG_TIMESTAMPSORTABLE="",JSON_TAG_ISVERIFIED="",JSON_TAG_ID="",JSON_TAG_CONFIRMATIONNUM="",
            JSON_TAG_BUS_ID ="",JSON_TAG_CONFIRMATION_NUM ="",JSON_TAG_PIN="";
    /**
     * Primitive boolean, so unlike the strings it can never be null.
     */
    boolean _ear_product_ched;


    /**
     * Parameter order matters: the boolean sits between JSON_TAG_BUS_ID and
     * JSON_TAG_CONFIRMATION_NUM, and JSON_TAG_PIN comes last, after JSON_TAG_pin near the start;
     * swapping two adjacent String arguments compiles without error and silently stores values in
     * the wrong fields.
     */
    public Redemption_history_fragment_been(String JSON_TAG_PERIOD, String JSON_TAG_TIMESTAMPASSTRING, String JSON_TAG_AMOUNTSPENT,
                                            String JSON_TAG_pin, String JSON_TAG_DEAL, String JSON_TAG_BUSGUID, String JSON_TAG_TIMESTAMP,
                                            String JSON_TAG_VERIFIEDBY, String JSON_TAG_ACCFULLNAME, String JSON_TAG_TIMESTAMPSORTABLE,
                                            String JSON_TAG_ISVERIFIED, String JSON_TAG_ID, String JSON_TAG_CONFIRMATIONNUM, String JSON_TAG_BUS_ID,
                                            boolean _ear_product_ched, String JSON_TAG_CONFIRMATION_NUM, String JSON_TAG_PIN){
        this.JSON_TAG_PERIOD= JSON_TAG_PERIOD;
        this.JSON_TAG_TIMESTAMPASSTRING= JSON_TAG_TIMESTAMPASSTRING;
        this.JSON_TAG_AMOUNTSPENT= JSON_TAG_AMOUNTSPENT ;
        this.JSON_TAG_pin= JSON_TAG_pin;
        this.JSON_TAG_DEAL= JSON_TAG_DEAL;
        this.JSON_TAG_BUSGUID= JSON_TAG_BUSGUID;
        this.JSON_TAG_TIMESTAMP= JSON_TAG_TIMESTAMP;
        this.JSON_TAG_VERIFIEDBY= JSON_TAG_VERIFIEDBY;
        this.JSON_TAG_ACCFULLNAME=JSON_TAG_ACCFULLNAME ;
        this.JSON_TAG_TIMESTAMPSORTABLE= JSON_TAG_TIMESTAMPSORTABLE;
        this.JSON_TAG_ISVERIFIED= JSON_TAG_ISVERIFIED;
        this.JSON_TAG_ID= JSON_TAG_ID;
        this.JSON_TAG_CONFIRMATIONNUM=JSON_TAG_CONFIRMATIONNUM ;
        this.JSON_TAG_BUS_ID= JSON_TAG_BUS_ID;
        this._ear_product_ched=_ear_product_ched;
        // These two are assigned in the opposite order from the parameter list; since they are
        // independent fields, the order of these lines has no effect.
        this.JSON_TAG_PIN=JSON_TAG_PIN;
        this.JSON_TAG_CONFIRMATION_NUM=JSON_TAG_CONFIRMATION_NUM;



    }

    public String getJSON_TAG_PERIOD() {
        return JSON_TAG_PERIOD;
    }

    public void setJSON_TAG_PERIOD(String JSON_TAG_PERIOD) {
        this.JSON_TAG_PERIOD = JSON_TAG_PERIOD;
    }

    public String getJSON_TAG_TIMESTAMPASSTRING() {
        return JSON_TAG_TIMESTAMPASSTRING;
    }

    public void setJSON_TAG_TIMESTAMPASSTRING(String JSON_TAG_TIMESTAMPASSTRING) {
        this.JSON_TAG_TIMESTAMPASSTRING = JSON_TAG_TIMESTAMPASSTRING;
    }

    /**
     * Amount is kept as text, so arithmetic requires parsing by the caller.
     */
    public String getJSON_TAG_AMOUNTSPENT() {
        return JSON_TAG_AMOUNTSPENT;
    }

    public void setJSON_TAG_AMOUNTSPENT(String JSON_TAG_AMOUNTSPENT) {
        this.JSON_TAG_AMOUNTSPENT = JSON_TAG_AMOUNTSPENT;
    }

    /**
     * Reads JSON_TAG_pin, the lower-case field; getJSON_TAG_PIN reads a different field set from
     * the last constructor argument.
     */
    public String getJSON_TAG_pin() {
        return JSON_TAG_pin;
    }

    public void setJSON_TAG_pin(String JSON_TAG_pin) {
        this.JSON_TAG_pin = JSON_TAG_pin;
    }

    public String getJSON_TAG_DEAL() {
        return JSON_TAG_DEAL;
    }

    public void setJSON_TAG_DEAL(String JSON_TAG_DEAL) {
        this.JSON_TAG_DEAL = JSON_TAG_DEAL;
    }

    /**
     * JSON_TAG_BUSGUID and JSON_TAG_BUS_ID are separate fields; nothing here keeps them in step.
     */
    public String getJSON_TAG_BUSGUID() {
        return JSON_TAG_BUSGUID;
    }

    public void setJSON_TAG_BUSGUID(String JSON_TAG_BUSGUID) {
        this.JSON_TAG_BUSGUID = JSON_TAG_BUSGUID;
    }

    public String getJSON_TAG_TIMESTAMP() {
        return JSON_TAG_TIMESTAMP;
    }

    public void setJSON_TAG_TIMESTAMP(String JSON_TAG_TIMESTAMP) {
        this.JSON_TAG_TIMESTAMP = JSON_TAG_TIMESTAMP;
    }

    public String getJSON_TAG_VERIFIEDBY() {
        return JSON_TAG_VERIFIEDBY;
    }

    public void setJSON_TAG_VERIFIEDBY(String JSON_TAG_VERIFIEDBY) {
        this.JSON_TAG_VERIFIEDBY = JSON_TAG_VERIFIEDBY;
    }

    public String getJSON_TAG_ACCFULLNAME() {
        return JSON_TAG_ACCFULLNAME;
    }

    public void setJSON_TAG_ACCFULLNAME(String JSON_TAG_ACCFULLNAME) {
        this.JSON_TAG_ACCFULLNAME = JSON_TAG_ACCFULLNAME;
    }

    /**
     * Returned as a String; sorting records on it compares characters, so it orders correctly only
     * when the stored strings are formatted to sort that way.
     */
    public String getJSON_TAG_TIMESTAMPSORTABLE() {
        return JSON_TAG_TIMESTAMPSORTABLE;
    }

    public void setJSON_TAG_TIMESTAMPSORTABLE(String JSON_TAG_TIMESTAMPSORTABLE) {
        this.JSON_TAG_TIMESTAMPSORTABLE = JSON_TAG_TIMESTAMPSORTABLE;
    }

    /**
     * A String, not a boolean; the caller decides which text counts as verified.
     */
    public String getJSON_TAG_ISVERIFIED() {
        return JSON_TAG_ISVERIFIED;
    }

    public void setJSON_TAG_ISVERIFIED(String JSON_TAG_ISVERIFIED) {
        this.JSON_TAG_ISVERIFIED = JSON_TAG_ISVERIFIED;
    }

    public String getJSON_TAG_ID() {
        return JSON_TAG_ID;
    }

    public void setJSON_TAG_ID(String JSON_TAG_ID) {
        this.JSON_TAG_ID = JSON_TAG_ID;
    }

    public String getJSON_TAG_CONFIRMATIONNUM() {
        return JSON_TAG_CONFIRMATIONNUM;
    }

    public void setJSON_TAG_CONFIRMATIONNUM(String JSON_TAG_CONFIRMATIONNUM) {
        this.JSON_TAG_CONFIRMATIONNUM = JSON_TAG_CONFIRMATIONNUM;
    }

    public String getJSON_TAG_BUS_ID() {
        return JSON_TAG_BUS_ID;
    }

    public void setJSON_TAG_BUS_ID(String JSON_TAG_BUS_ID) {
        this.JSON_TAG_BUS_ID = JSON_TAG_BUS_ID;
    }

    public boolean is_ear_product_ched() {
        return _ear_product_ched;
    }

    /**
     * Only setter for the flag; it overwrites the value given to the constructor.
     */
    public void set_ear_product_ched(boolean _ear_product_ched) {
        this._ear_product_ched = _ear_product_ched;
    }

    public String getJSON_TAG_CONFIRMATION_NUM() {
        return JSON_TAG_CONFIRMATION_NUM;
    }

    public void setJSON_TAG_CONFIRMATION_NUM(String JSON_TAG_CONFIRMATION_NUM) {
        this.JSON_TAG_CONFIRMATION_NUM = JSON_TAG_CONFIRMATION_NUM;
    }

    public String getJSON_TAG_PIN() {
        return JSON_TAG_PIN;
    }

    public void setJSON_TAG_PIN(String JSON_TAG_PIN) {
        this.JSON_TAG_PIN = JSON_TAG_PIN;
    }
}
