/*
 * Carries one record of nineteen String values plus two Boolean flags, filled in full by its
 * single constructor and afterwards read or changed field by field through unchecked getters and
 * setters. Amounts, dates and timestamps are all kept as raw strings, so any parsing, formatting
 * or comparison is left to the caller. Every field has a setter, and no method ties one field to
 * another, so changing one value never updates any other.
 */
package com.obbelia.model_classes_p;

public class Earning_fragment_been {

    /**
     * The empty-string defaults never survive: the only constructor assigns every field, so a null
     * argument leaves that field null rather than empty.
     */
    String _earf_name = "";
    String _ear_amount = "";
    String _ear_date = "";
    String _ear_time = "";
    String ear_product_id = "";
    String _ear_product_tag = "";
    String _BusId="";
    String _DealId="";
    String _ApprovalStatus="";
    String _EcshId="";
    String _Notes="";
    String _AccFullName="";
    String _BusinessName="";
    String _LocId="";
    String _ReceiptUrl="";
    String _AmountSpent="";
    String _OCRStatus="";
    String _ApprovalTS="";
    String _ReceiptDate="";
    /**
     * Boxed Boolean, so the constructor or setters can store null; unboxing such a value from the
     * getters into a boolean throws NullPointerException.
     */
    Boolean item_selectedf = false ,item_editable=false;

    /**
     * Arguments are taken in a different order from the field declarations: item_selectedf comes
     * seventh and item_editable last, so a call must follow this parameter list, not the field
     * list, or values land in the wrong fields.
     */
    public Earning_fragment_been(String _earf_name , String _ear_amount , String _ear_date , String _ear_time , String ear_PerID_id ,
                                 String _ear_PerName , Boolean item_selectedf, String _BusId, String _DealId, String _ApprovalStatus,
                                 String _EcshId, String _Notes, String _AccFullName, String _BusinessName, String _LocId, String _ReceiptUrl,
                                 String _AmountSpent, String _OCRStatus, String _ApprovalTS, String _ReceiptDate, Boolean item_editable ){
        this._earf_name = _earf_name;
        this._ear_amount = _ear_amount;
        this._ear_date = _ear_date;
        this._ear_time =_ear_time;
        // The ear_PerID_id argument is stored as ear_product_id and _ear_PerName as
        // _ear_product_tag; the accessors use the field names, not the parameter names.
        this.ear_product_id = ear_PerID_id;
        this._ear_product_tag = _ear_PerName;
        this.item_selectedf = item_selectedf;
        this.item_editable= item_editable;
        this._BusId = _BusId;
        this._DealId = _DealId;
        this._ApprovalStatus = _ApprovalStatus;
        this._EcshId = _EcshId;
        this._Notes = _Notes;
        this._AccFullName = _AccFullName;
        this._BusinessName = _BusinessName;
        this._LocId = _LocId;
        this._ReceiptUrl= _ReceiptUrl;
        this._AmountSpent = _AmountSpent;
        this._OCRStatus = _OCRStatus;
        this._ApprovalTS = _ApprovalTS;
        this._ReceiptDate = _ReceiptDate;


    }

    public Boolean getItem_editable() {
        return item_editable;
    }

    public void setItem_editable(Boolean item_editable) {
        this.item_editable = item_editable;
    }

    public Boolean getItem_selectedf() {
        return item_selectedf;
    }

    /**
     * Replaces the flag outright; no other field changes, and passing null stores null.
     */
    public void setItem_selectedf(Boolean item_selectedf) {
        this.item_selectedf = item_selectedf;
    }

    public String get_earf_name() {
        return _earf_name;
    }

    public void set_earf_name(String _earf_name) {
        this._earf_name = _earf_name;
    }

    /**
     * Returned exactly as stored, with no numeric parsing; this value and _AmountSpent are
     * independent strings.
     */
    public String get_ear_amount() {
        return _ear_amount;
    }

    public void set_ear_amount(String _ear_amount) {
        this._ear_amount = _ear_amount;
    }

    public String get_ear_date() {
        return _ear_date;
    }

    public void set_ear_date(String _ear_date) {
        this._ear_date = _ear_date;
    }

    public String get_ear_time() {
        return _ear_time;
    }

    public void set_ear_time(String _ear_time) {
        this._ear_time = _ear_time;
    }

    public String getEar_product_id() {
        return ear_product_id;
    }

    public void setEar_product_id(String ear_product_id) {
        this.ear_product_id = ear_product_id;
    }

    public String get_ear_product_tag() {
        return _ear_product_tag;
    }

    public void set_ear_product_tag(String _ear_product_tag) {
        this._ear_product_tag = _ear_product_tag;
    }

    public String get_BusId() {
        return _BusId;
    }

    public void set_BusId(String _BusId) {
        this._BusId = _BusId;
    }

    public String get_DealId() {
        return _DealId;
    }

    public void set_DealId(String _DealId) {
        this._DealId = _DealId;
    }

    public String get_ApprovalStatus() {
        return _ApprovalStatus;
    }

    public void set_ApprovalStatus(String _ApprovalStatus) {
        this._ApprovalStatus = _ApprovalStatus;
    }

    public String get_EcshId() {
        return _EcshId;
    }

    public void set_EcshId(String _EcshId) {
        this._EcshId = _EcshId;
    }

    public String get_Notes() {
        return _Notes;
    }

    public void set_Notes(String _Notes) {
        this._Notes = _Notes;
    }

    public String get_AccFullName() {
        return _AccFullName;
    }

    public void set_AccFullName(String _AccFullName) {
        this._AccFullName = _AccFullName;
    }

    public String get_BusinessName() {
        return _BusinessName;
    }

    public void set_BusinessName(String _BusinessName) {
        this._BusinessName = _BusinessName;
    }

    public String get_LocId() {
        return _LocId;
    }

    public void set_LocId(String _LocId) {
        this._LocId = _LocId;
    }

    /**
     * Returned as given; the string is not checked or parsed as a URL here.
     */
    public String get_ReceiptUrl() {
        return _ReceiptUrl;
    }

    public void set_ReceiptUrl(String _ReceiptUrl) {
        this._ReceiptUrl = _ReceiptUrl;
    }

    public String get_AmountSpent() {
        return _AmountSpent;
    }

    public void set_AmountSpent(String _AmountSpent) {
        this._AmountSpent = _AmountSpent;
    }

    public String get_OCRStatus() {
        return _OCRStatus;
    }

    public void set_OCRStatus(String _OCRStatus) {
        this._OCRStatus = _OCRStatus;
    }

    /**
     * _ApprovalTS is a plain string, so ordering two records by it compares characters, not time,
     * unless the caller parses it.
     */
    public String get_ApprovalTS() {
        return _ApprovalTS;
    }

    public void set_ApprovalTS(String _ApprovalTS) {
        this._ApprovalTS = _ApprovalTS;
    }

    /**
     * Kept separate from _ear_date and _ApprovalTS; nothing here keeps these dates consistent with
     * each other.
     */
    public String get_ReceiptDate() {
        return _ReceiptDate;
    }

    public void set_ReceiptDate(String _ReceiptDate) {
        this._ReceiptDate = _ReceiptDate;
    }
}
