/*
 * Models one beacon, identified by a UUID:major:minor key, together with its stored metadata and a
 * five-slot history of signal strengths (RSSI). addBeaconState pushes readings into the history.
 * isFar and getMeanRSSI read it, each adjusted by a per-beacon bias. The static column arrays and
 * getCreateString describe the SQLite table that stores beacons. The Context constructor copies
 * metadata from a stored row. Beacons compare equal by key, ignoring case, and cross process
 * boundaries as Parcels.
 */
package com.zensadex.beaconstac.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.UUID;

public class MSBeacon extends ModelBase implements Parcelable {

    public static String BEACON_KEY = "beaconkey";
    public static String BEACON_ID = "id";
    public static final String KEY_TEMPERATURE = "temperature";
    public static final String KEY_BATTERY = "battery";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ADVERTISING_INTERVAL = "advertising_interval";
    public static final String KEY_TX_POWER = "tx_power";
    public static final String KEY_SERIAL_NUMBER = "serial_number";
    public static final String KEY_NAME = "name";
    public static final String KEY_EDDYSTONE_URL = "eddystone_url";

    /**
     * Length of the RSSI history; isFar and getMeanRSSI inspect only its first three slots
     * (capacity minus two).
     */
    private final int mProximityArrayCapacity = 5;
    private static final String tableName = "beacon";
    private UUID mBeaconUUID;
    /**
     * Newest reading is at index 0. Every slot starts at 1, a placeholder real readings never
     * equal because they are negative. getMeanRSSI searches for that 1 to find where the valid
     * readings end.
     */
    private int[] mProximityHistoryArray;
    private int mMinor;
    private String mBeaconKey;
    private int mMajor;
    private String customerType;
    private int id;
    private String name;
    private int temperature;
    private int battery;
    private int advertisingInterval;
    private int txPower;
    private String serialNumber;
    private double latitude;
    private double longitude;
    private String eddystoneUrl;
    private String eddystoneNID;
    private String eddystoneBID;
    private int placeId;

    // Variable which determines how much to add or subtract from real RSSI to get estimated RSSI
    private int mBias;
    private boolean mIsCampedOn;

    private String firmwareVersion;

    /**
     * Pairs all_columns and column_types by index into one comma-separated definition, e.g. "_id
     * INTEGER PRIMARY KEY, uuid TEXT NOT NULL, ...". The two arrays must therefore keep the same
     * length and order.
     */
    public static String getCreateString() {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < all_columns.length; i++) {
            if (i != 0) {
                query.append(", ");
            }
            query.append(all_columns[i] + " " + column_types[i]);
        }

        return query.toString();
    }

    public static String getTableName() {
        return tableName;
    }

    public static final String[] all_columns = { "_id", "uuid", "major", "minor", "name", "temperature", "battery"
            , "advertising_interval", "tx_power", "serial_number", "eddystone_url", "latitude", "longitude" };
    /**
     * One SQL type per entry of all_columns, in the same position.
     */
    public static final String[] column_types = { "INTEGER PRIMARY KEY", "TEXT NOT NULL", "INTEGER NOT NULL"
            , "INTEGER NOT NULL", "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT", "REAL", "REAL" };

    /**
     * Fields are read in the order writeToParcel writes them. Temperature, battery, advertising
     * interval, tx power, latitude and longitude are not in the parcel, so a copy read back has
     * them at zero.
     */
    protected MSBeacon(Parcel in) {
        super();
        mBeaconUUID = UUID.fromString(in.readString());
        mProximityHistoryArray = in.createIntArray();
        mMinor = in.readInt();
        mBeaconKey = in.readString();
        serialNumber = in.readString();
        name = in.readString();
        id = in.readInt();
        mMajor = in.readInt();
        customerType = in.readString();
        eddystoneUrl = in.readString();
        eddystoneNID = in.readString();
        eddystoneBID = in.readString();
        placeId = in.readInt();
        mBias = in.readInt();
        mIsCampedOn = in.readByte() != 0;
        firmwareVersion = in.readString();
    }

    /**
     * Looks up the stored row through the SQLite helper singleton and copies its descriptive
     * fields. The id, place id, Eddystone IDs and firmware version are not copied.
     */
    public MSBeacon(Context context, UUID uuid, int major, int minor) {
        super();
        mBeaconUUID = uuid;
        mMajor = major;
        mMinor = minor;
        // Unlike the other constructor, this one does not upper-case the UUID. equals and hashCode
        // both ignore case, so the two forms of the key still match.
        mBeaconKey = uuid.toString()+":"+major+":"+minor;
        // If no stored beacon matches, storedBeacon may be null and the field copies below would throw.
        MSBeacon storedBeacon = MSSQLiteOpenHelper.getInstance(context).getBeaconFromMajorMinor(uuid, major, minor);
        mProximityHistoryArray = new int[mProximityArrayCapacity];
        for (int i=0; i<mProximityArrayCapacity; i++) {
            mProximityHistoryArray[i] = 1;
        }
        mBias = 0;
        mIsCampedOn = false;
        customerType = "BSK";
        eddystoneUrl = storedBeacon.getEddystoneUrl();
        name = storedBeacon.getName();
        temperature = storedBeacon.getTemperature();
        advertisingInterval = storedBeacon.getAdvertisingInterval();
        battery = storedBeacon.getBattery();
        serialNumber = storedBeacon.getSerialNumber();
        latitude = storedBeacon.getLatitude();
        longitude = storedBeacon.getLongitude();
        txPower = storedBeacon.getTxPower();
    }

    /**
     * Builds a beacon without touching the database. The key uses the upper-cased UUID, so major
     * 100 and minor 5 give a key ending in ":100:5".
     */
    public MSBeacon(UUID uuid, int major, int minor) {
        super();
        mBeaconUUID = uuid;
        mMajor = major;
        mMinor = minor;
        // Upper-casing here matches the form hashCode uses.
        mBeaconKey = uuid.toString().toUpperCase()+":"+major+":"+minor;
        mProximityHistoryArray = new int[mProximityArrayCapacity];
        for (int i=0; i<mProximityArrayCapacity; i++) {
            mProximityHistoryArray[i] = 1;
        }
        mBias = 0;
        mIsCampedOn = false;
        customerType = "BSK";
        eddystoneUrl = "";
    }

    public String getBeaconKey()
    {
        return mBeaconKey;
    }

    public UUID getBeaconUUID()
    {
        return mBeaconUUID;
    }

    public int getMajor() { return mMajor; }

    public int getMinor() { return mMinor; }

    public int getTemperature(){ return this.temperature; }

    public void setTemperature(int temperature) { this.temperature = temperature; }

    public int getBattery() { return this.battery; }

    public void setBattery(int battery) { this.battery = battery; }

    public int getAdvertisingInterval() { return this.advertisingInterval; }

    public void setAdvertisingInterval(int advertisingInterval) { this.advertisingInterval = advertisingInterval; }

    public int getTxPower() { return this.txPower; }

    public void setTxPower(int txPower) { this.txPower = txPower; }

    public String getSerialNumber() { return this.serialNumber; }

    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public double getLatitude() { return this.latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return this.longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public String getName() { return this.name; }

    public void setName(String name) { this.name = name; }

    public int getId() { return this.id; }

    public void setId(int id) { this.id = id; }

    public String getCustomerType() {
        return this.customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getEddystoneUrl() { return this.eddystoneUrl; }

    public void setEddystoneUrl(String url) { this.eddystoneUrl = url; }

    public String getNID() { return this.eddystoneNID; }

    public void setNID(String NID) { this.eddystoneNID = NID; }

    public String getBID() { return this.eddystoneBID; }

    public void setBID(String BID) { this.eddystoneBID = BID; }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public boolean getIsCampedOn() { return mIsCampedOn; }

    public void setIsCampedOn(boolean isCampedOn) { this.mIsCampedOn = isCampedOn; }

    public int getBias() { return mBias; }

    public void setBias(int bias) { this.mBias = bias; }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmware) {
        this.firmwareVersion = firmware;
    }

    /**
     * Returns the placeholder 1 until a first nonzero reading has been added.
     */
    public int getLatestRSSI() {
        return mProximityHistoryArray[0];
    }

    /**
     * Drops zero readings, shifts every entry one slot toward the end so the oldest falls off, and
     * stores the new reading at index 0. For example, [-60,-70,1,1,1] plus -65 becomes
     * [-65,-60,-70,1,1].
     */
    public void addBeaconState(int currentRSSI) {
        if (currentRSSI == 0) {
            return;
        }

        // Shift all the elements in the array
        for(int i=mProximityArrayCapacity-1; i>0; i--) {
            mProximityHistoryArray[i]=mProximityHistoryArray[i-1];
        }

        mProximityHistoryArray[0] = currentRSSI;
    }

    /**
     * Looks only at the three newest slots. A slot counts as a miss if it is zero or below -90
     * minus the bias, and two misses make the beacon far. For example, with bias 5 the cutoff is
     * -95, so [-96,-97,-80,...] is far, while [-96,-80,-85,...] is not. The placeholder 1 is never
     * a miss, so a new beacon is not far.
     */
    public boolean isFar() {
        double FAR_THRESHOLD = -90.0;
        double MISSED_HITS_THRESHOLD = 1;
        int INVALID_VALUE = 0;

        int missedHits = 0;

        for (int i=0; i<(mProximityArrayCapacity-2); i++) {
            // if the value is invalid OR if the value is behind the threshold
            // increment a counter called "missedHits".
            // As soon as it is > MISSED_HITS_THRESHOLD return true.
            int rssi = mProximityHistoryArray[i];
            if (rssi < (FAR_THRESHOLD - mBias) || rssi == INVALID_VALUE) {
                missedHits++;
                if (missedHits > MISSED_HITS_THRESHOLD) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Linear scan that returns the first index holding x, or -1 if none does.
     */
    private int indexInArray(int[] arr, int x)
    {
        for(int i=0; i<arr.length; i++)
        {
            if(x == arr[i]) return i;
        }
        return -1;
    }

    /**
     * Sorts a copy, so the negative readings come before the placeholder 1s. It takes the median
     * of the valid part, then averages the first three sorted values that are negative and within
     * 3 of that median, and adds the bias. For example, [-60,-62,-70,1,1] sorts to
     * [-70,-62,-60,1,1], and the median is -62. -70 is dropped and (-62 + -60)/2 = -61 is
     * returned. If no value qualifies, the result is just the bias.
     */
    public int getMeanRSSI() {
        double SIGMA_DIST_THRESHOLD = 3.0;
        int meanRSSI = 0;

        int[] sortedArray = mProximityHistoryArray.clone();
        Arrays.sort(sortedArray);

        double median;
        int validIndex = indexInArray(sortedArray, 1);
        // No placeholder means all five slots hold readings.
        if(validIndex==-1) validIndex = sortedArray.length;
        // With no valid readings, validIndex is 0 and the median is the placeholder 1, which no
        // reading below is kept against.
        if(validIndex<=1) {
            median = sortedArray[0];
        }
        else if(validIndex%2==0) {
            // With an even count the median averages the two middle values; for validIndex 4 these
            // are indices 1 and 2.
            median = ((double)sortedArray[(validIndex)/2] +
                    sortedArray[(validIndex)/2 - 1])/2;
        }
        else {
            median = ((double) sortedArray[(validIndex) / 2]);
        }

        int count = 0;
        // Only the three smallest sorted values are candidates, whatever the number of valid
        // readings.
        for(int i=0; i<(mProximityArrayCapacity-2); i++){

            int value = sortedArray[i];
            if(value < 0 && Math.abs(value - median) < SIGMA_DIST_THRESHOLD) {
                meanRSSI += value;
                count++;
            }
        }

        if(count>0) {
            // Integer division truncates toward zero, e.g. -125/2 gives -62.
            meanRSSI/=count;
        }

        return meanRSSI + mBias;
    }

    /**
     * Clears the bias and camped state but leaves the RSSI history as it is.
     */
    public void reset() {
        mBias = 0;
        mIsCampedOn = false;
    }

    @Override
    public boolean equals(Object obj) {
        // The key is compared ignoring case, and hashCode upper-cases it, so keys that differ only
        // in case are equal and hash alike.
        return obj instanceof MSBeacon && this.getBeaconKey().equalsIgnoreCase(((MSBeacon) obj).getBeaconKey());
    }

    @Override
    public int hashCode() {
        // Upper-casing the key keeps the hash consistent with the case-ignoring equals.
        return this.getBeaconKey().toUpperCase().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract the Parcel constructor reads by. Only the fields listed are
     * carried.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mBeaconUUID.toString());
        parcel.writeIntArray(mProximityHistoryArray);
        parcel.writeInt(mMinor);
        parcel.writeString(mBeaconKey);
        parcel.writeString(serialNumber);
        parcel.writeString(name);
        parcel.writeInt(id);
        parcel.writeInt(mMajor);
        parcel.writeString(customerType);
        parcel.writeString(eddystoneUrl);
        parcel.writeString(eddystoneNID);
        parcel.writeString(eddystoneBID);
        parcel.writeInt(placeId);
        parcel.writeInt(mBias);
        // A boolean is stored as one byte, 1 or 0, which the reader turns back with != 0.
        parcel.writeByte((byte) (mIsCampedOn ? 1 : 0));
        parcel.writeString(firmwareVersion);
    }

    public static final Parcelable.Creator<MSBeacon> CREATOR = new Parcelable.Creator<MSBeacon>() {
        public MSBeacon createFromParcel(Parcel in) {
            return new MSBeacon(in);
        }

        public MSBeacon[] newArray(int size) {
            return new MSBeacon[size];
        }
    };
}
