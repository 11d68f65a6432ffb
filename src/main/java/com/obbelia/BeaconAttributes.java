/*
 * Keeps the display state for one beacon and rule (a dd-MM-yyyy last_date, a Validity number,
 * first-time flags and rule fields) and decides whether a popup or notification may be shown
 * again. Instances are stored as Gson JSON in the private SharedPreferences file "beaconedata",
 * under a plain key or a "key:ruleId" pair, and are read back with getdata.
 * CanShowPopUpOrNotification reads "Frequency" from serverdata and, for values 1 to 3, calls
 * CheckForvalidityWithComponent. That method compares today with last_date by day, week or month
 * through CompareStartDate and may reset Validity and last_date. These resets change only the
 * object, so a caller must store it again to keep them.
 */
package com.obbelia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class BeaconAttributes {

    /**
     * Compared against the numeric "Validity" entry in serverdata: showing is allowed while that
     * limit is greater than this value, and a new period sets it back to 0.
     */
    public int Validity;
    public boolean FirstTimeUser;
    public boolean FirstTimeCustomer;
    /**
     * Start of the current period as dd-MM-yyyy text; CheckForvalidityWithComponent moves it to
     * today when the period changes.
     */
    public String last_date;
    /**
     * Static, so it is shared by every instance and is left out of the Gson JSON; only the
     * no-argument constructor writes it.
     */
    public static String systemcurrentdate="";
    /**
     * Static holder of the last CompareStartDate result (-1, 0 or 1) from any instance; Gson does
     * not store it.
     */
    public static int comaredate;
    public String rule_name;
    public String rule_Id;
    public String cmp_type;
    /**
     * Values read by this class are under "Frequency", "Validity", "rule_name", "rule_Id" and
     * "cmp_type", all as strings.
     */
    public Map<String, String> serverdata;

    /**
     * Gson builds instances through this constructor when one exists, so these defaults remain for
     * any field the stored JSON lacks. last_date starts at today, which makes a fresh object count
     * as the same period.
     */
    public BeaconAttributes() {
        this.Validity = 0;
        this.FirstTimeUser = true;
        this.FirstTimeCustomer = true;
        this.last_date = currentdate();
        systemcurrentdate = currentdate();
        this.rule_name="";
        this.rule_Id="";
        this.cmp_type="ALL";
        this.serverdata = new HashMap<>();
        Log.e("beaconalfa", "> >  > > on compar  ++++++++ BeaconAttributes call  " + last_date);

    }

    /**
     * Keeps the given serverdata map by reference and does not touch the static systemcurrentdate.
     */
    public BeaconAttributes(int Validity, boolean FirstTimeUser, boolean FirstTimeCustomer,String Date, String rule_name, String rule_Id, String cmp_type, Map<String, String> serverdata) {
        this.Validity = Validity;
        this.FirstTimeUser = FirstTimeUser;
        this.FirstTimeCustomer = FirstTimeCustomer;
        this.last_date=Date;
        this.rule_name=rule_name;
        this.rule_Id=rule_Id;
        this.cmp_type=cmp_type;
        this.serverdata=serverdata;
    }

    public int getValidity() {
        return Validity;
    }

    public void setValidity(int validity) {
        this.Validity = validity;
    }

    public boolean isFirstTimeUser() {
        return FirstTimeUser;
    }

    public void setFirstTimeUser(boolean firstTimeUser) {
        FirstTimeUser = firstTimeUser;
    }

    public boolean isFirstTimeCustomer() {
        return FirstTimeCustomer;
    }

    public void setFirstTimeCustomer(boolean firstTimeCustomer) {
        FirstTimeCustomer = firstTimeCustomer;
    }

    public String getLast_date() {
        return last_date;
    }

    public void setLast_date(String last_date) {
        this.last_date = last_date;
    }

    public String getRule_name() {
        return rule_name;
    }

    public void setRule_name(String rule_name) {
        this.rule_name = rule_name;
    }

    public String getRule_Id() {
        return rule_Id;
    }

    public void setRule_Id(String rule_Id) {
        this.rule_Id = rule_Id;
    }

    public String getCmp_type() {
        return cmp_type;
    }

    public void setCmp_type(String cmp_type) {
        this.cmp_type = cmp_type;
    }

    public Map<String, String> getServerdata() {
        return serverdata;
    }

    public void setServerdata(Map<String, String> serverdata) {
        this.serverdata = serverdata;
    }

    // function for stoage of data

    public static void storedata(Context con,String key,BeaconAttributes beaconAttributes) {

        Log.e("beaconalfa", " ************************  #####  # # #  # # # # Beafore Store 00000 1 "+beaconAttributes.last_date);
            // Writes the object as JSON under the key exactly as given; any earlier value for that
            // key is replaced.
            SharedPreferences mPrefs = con.getSharedPreferences("beaconedata", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            // Only instance fields go into the JSON, and serverdata becomes a nested JSON object.
            String json = gson.toJson(beaconAttributes);
            prefsEditor.putString(key,json);
            // commit writes synchronously and its success result is ignored.
            prefsEditor.commit();
        Log.e("beaconalfa", " ************************  #####  # # #  # # # # After Store 00000 2 "+beaconAttributes.last_date);

    }
    public static void storedata(Context con,String key,String ruleId,BeaconAttributes beaconAttributes) {
        // The stored key joins key and ruleId with a colon, for example "abc" and "7" give
        // "abc:7"; the reading overload of getdata builds the same form.
        String beaconkey=key +":" + ruleId;
        // Nothing is stored when the object or its serverdata is null.
        if (!(beaconAttributes==null) && !beaconAttributes.equals("")
                && !(beaconAttributes.serverdata==null) && !beaconAttributes.serverdata.equals("")){
            Map<String, String> serverdatatemp=beaconAttributes.serverdata;

            // Rule fields are copied from serverdata before saving; a value containing the text
            // "null" anywhere leaves the current field unchanged.
            if (serverdatatemp.containsKey("rule_name") && !serverdatatemp.get("rule_name").contains("null") ){
                beaconAttributes.setRule_name(""+serverdatatemp.get("rule_name"));
            }

            if (serverdatatemp.containsKey("rule_Id") && !serverdatatemp.get("rule_Id").contains("null")){
                beaconAttributes.setRule_Id(""+serverdatatemp.get("rule_Id"));
            }

            if (serverdatatemp.containsKey("cmp_type") && !serverdatatemp.get("cmp_type").contains("null")){
                beaconAttributes.setCmp_type(""+serverdatatemp.get("cmp_type"));
            }
            Log.e("devlog", " ************************  ## vvvvvvvvvvvvvvvvvvv   11 >  Stor current date updated date  " );
            storedata(con,beaconkey,beaconAttributes);
        }


    }
    /**
     * Reads JSON stored under the exact key and rebuilds the object.
     */
    public static BeaconAttributes getdata(Context con,String key) {
        Log.e("devlog", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 4-13  " + key);
        SharedPreferences mPrefs = con.getSharedPreferences("beaconedata", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(key, "");
        // A missing key yields "", which Gson turns into null, so callers get null when nothing
        // was stored.
        BeaconAttributes beaconAttributes = gson.fromJson(json, BeaconAttributes.class);
        Log.e("devlog", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 4-14  " + key);
        if (!(beaconAttributes==null) && !beaconAttributes.equals("") ) {

            Log.e("beaconalfa", " ************************  #####  # # #  # # # # Beafore GET  00000 2 "+beaconAttributes.last_date);
                Log.e("devlog", " ************************  ## vvvvvvvvvvvvvvvvvvv get  12 >  "+beaconAttributes.getValidity() );
        }

        Log.e("devlog", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 4-15  " + key);
        return beaconAttributes;

    }

    /**
     * Counterpart of the four-argument storedata: both build the "key:ruleId" key the same way.
     */
    public static BeaconAttributes getdata(Context con,String key,String ruleId) {
        String beaconkey=key +":" + ruleId;
        Log.e("devlog", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 4-11  " + key+"  "+ruleId);
        Log.e("devlog", " ************************  #####  # # #  # # # #  triggeredRulesAAAAA  id  after  if size  ==  iiiinnn 4-12  " + beaconkey);
        BeaconAttributes beaconAttributes=getdata(con,beaconkey);
        return beaconAttributes;

    }

    /**
     * Returns false when serverdata is null; otherwise the result depends on the "Frequency"
     * entry.
     */
    public boolean CanShowPopUpOrNotification(){
        boolean status;
        Log.e("devlog", " ************************  ## ???????????????? ? ? ? 00 CanShowPopUpOrNotification  > "+serverdata);
        if (serverdata==null){
            status= false;
        }else {

            // A missing Frequency or "0" always allows showing. "1", "2" and "3"
            // (case-insensitive) pick the day, week or month check. Any other value, including an
            // empty string, denies.
            Log.e("devlog", " ************************  ## ???????????????? ? ? ? 00 CanShowPopUpOrNotification Else  > "+serverdata.get("Frequency"));
            // Frequency: 0 = every time, 1 = once a day, 2 = once a week, 3 = once a month
            status= serverdata.get("Frequency")==null ?true:
                    serverdata.get("Frequency").equalsIgnoreCase("0") ? true:
                            serverdata.get("Frequency").equalsIgnoreCase("1") ? CheckForvalidityWithComponent(1):
                                    serverdata.get("Frequency").equalsIgnoreCase("2") ? CheckForvalidityWithComponent(2):
                                            serverdata.get("Frequency").equalsIgnoreCase("3") ? CheckForvalidityWithComponent(3):false;
        }


        return status;


    }

    /**
     * Compares today with last_date in the period given by component (1 day, 2 week, 3 month) and
     * returns whether showing is allowed. It may reset Validity and last_date as a side effect.
     */
    public boolean CheckForvalidityWithComponent(int component) {
        boolean returnvalu=false;
        String today = currentdate();      //my current date
        String storedDate = last_date;   //my stored date

        Log.e("devlog", "> >  > >  FFFFFFFFFFFFACE book  ++++++++++++++++++++++++++++++++++++++++++++++++++  " +today+ " "+storedDate);
        Log.e("beaconalfa", "> >  > > on compar   ++++++++++++++++++++++++++++++++++++++++++++++++++ current  " +today+ " date from db "+storedDate);

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

        try {
            format.parse(today);
            format.parse(storedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

         // The result is -1 when today falls in a later period than last_date, 0 in the same
         // period and 1 otherwise. It is also kept in the static comaredate.
         comaredate=CompareStartDate(today,storedDate,component);
        Log.e("beaconalfa", "> >  > >  FFFFFFFFFFFFACE book  +++++++++++ * ** * * * * *  ** *   "+comaredate);

        switch (comaredate) {
            case -1:
                //today is an later date than storedDate
                Validity=0;
                last_date=today;
                // A "Validity" value containing the text "null" means there is no limit, so
                // showing is allowed.
                if (serverdata.get("Validity").contains("null")){
                    returnvalu=true;
                }else {

                    // The "Validity" entry must be numeric here; Integer.parseInt throws
                    // NumberFormatException for any other text.
                    int servervlid=Integer.parseInt(serverdata.get("Validity"));
                    Log.e("devlog", "> >  > > --------   sir   FFFFFFFFFFFFACE book  +++++++++++ * ** * * * * *  ** *   "+servervlid+ "  "+ Validity);
                    Log.e("devlog", "> >  > > --------   sir   FFFFFFFFFFFFACE book  +++++++++++ * ** * * * * *  ** *  date   "+today+ "  "+ last_date);
                    if (servervlid > Validity) {
                        Log.e("devlog", "> >  > > --------   sir   FFFFFFFFFFFFACE book  +++++++++++ * ** * * * * *  ** *  date if  "+today+ "  "+ last_date);
                        returnvalu=true;

                    } else {
                        returnvalu=false;

                    }
                }
                break;

            // In the same period nothing is reset, and showing is allowed while the limit is above
            // Validity. For example, a limit of 2 with Validity 2 gives false.
            case 0:
                //they are the same
                if (serverdata.get("Validity").contains("null")){
                    returnvalu=true;
                }else {

                  int servervlid=Integer.parseInt(serverdata.get("Validity"));
                    Log.e("devlog", "> >  > > equal sir   FFFFFFFFFFFFACE book  +++++++++++ * ** * * * * *  ** *   "+servervlid+ "  "+ Validity);
                    if (servervlid > Validity) {
                        returnvalu=true;

                    } else {

                        returnvalu=false;
                    }
                }
                break;

            case 1 :
                //storedDate is an later date than today
                last_date=today;
                Validity=0;
                returnvalu=false;

                break;

        }
        Log.e("beaconalfa", "> >  > > on compar  ++++t++++ curren  " +today+ " date from db "+storedDate+ " After change date "+ last_date+" " +
                " Popup will Show >  "+returnvalu);
        Log.e("beaconalfa", "> >  > > on compar   ++++++++++++++++++++++++++++++++++++++++++++++++++ current  " +today+ " date from db "+storedDate+ " comaredate "+comaredate+" " +
                " Popup will Show >  "+returnvalu);
        return returnvalu;
    }

    /**
     * Maps the two dd-MM-yyyy strings to -1, 0 or 1 using the day, week or month rule. A component
     * outside 1 to 3 returns 0.
     */
    public int CompareStartDate(String firstdate, String lastdate,int component){
        int Comparedatestate=0;
        Date date1 = null;
        Date date2 = null;

        switch (component) {
            case 1:
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");


                try {
                    // A parse failure is only printed and leaves the Date null.
                    date1 = format.parse(firstdate);
                    date2 = format.parse(lastdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                Log.e("devlog", "> >  > >  FFFFFFFFFFFFACE book  ++++++++++++++++++++++++++++++++++++++++++++++++++  " +date1+ " "+date2);

                // Day rule: the stored date before today gives -1, the same day gives 0 and a
                // later stored date gives 1.
                if(date1.compareTo(date2)<0){
                    //dateString1 is an earlier date than dateString2
                    System.out.println("dateString1 is an earlier date than dateString2");
                    Comparedatestate = 1;
                }
                else
                if(date1.compareTo(date2)==0){
                    //they are the same
                    Comparedatestate = 0;
                }
                else
                if(date1.compareTo(date2)>0){
                    //dateString1 is a later date than dateString2
                    Comparedatestate = -1;


                }

                break;

            case 2:

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");


                try {
                     date1 = dateFormat.parse(firstdate);
                     date2 = dateFormat.parse(lastdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // getWeeksBetween(stored, today) is positive when the stored date is a week or
                // more earlier. A stored date ten days back gives 1, so the state is -1 (a new
                // week); up to six days back gives 0, and a date a week or more later gives 1.
                int weeks = getWeeksBetween(date2, date1);
                		if(weeks<0){
                    //dateString2 is an earlier date than dateString1
                    System.out.println("dateString1 is an earlier date than dateString2");
                    Comparedatestate = 1;
                }
                else
                if(weeks==0){
                    //they are the same
                    Comparedatestate = 0;
                }
                else
                if(weeks>0){
                    //dateString2 is an later date than dateString1
                    Comparedatestate = -1;


                }
                Log.e("istatwetter", "> >  > >  FFFFFFFFFFFFACE Week   ++++++++++++++++++++++++++++++++++++++++++++++++++  " +weeks+ " "+Comparedatestate);
            break;
            case 3:
                // Once a month
                int month=monthchek(lastdate,firstdate);
                // monthchek(stored, today) gives 1 when today's year and month are later than the
                // stored ones, 0 when they are equal and -1 when they are earlier. It also gives 0
                // if either string is null or unparseable.
                if(month<0){
                    //dateString1 is in a later month than dateString2
                    System.out.println("dateString1 is an earlier date than dateString2");
                    Comparedatestate = 1;
                }    else
                if(month==0){
                    //they are the same
                    Comparedatestate = 0;
                }
                else
                if(month>0){
                    //dateString2 is in a later month than dateString1
                    Comparedatestate = -1;


                }



                break;
        }




        return Comparedatestate;
    }

    /**
     * Counts the whole 7-day steps from the earlier date that do not pass the later one, and
     * negates the count when the arguments come in reverse order. Ten days gives 1, exactly seven
     * days gives 1 and six days or the same day give 0.
     */
    public  int getWeeksBetween(Date firstDate,Date secondDate) {
        if (secondDate.before(firstDate))
            return 0 -getWeeksBetween(secondDate, firstDate);
// reset hour, minutes, seconds and millis
        firstDate = resetTime(firstDate);
        // Both dates start at midnight, so the time of day cannot add an extra step.
        secondDate = resetTime(secondDate);

        Calendar cal = new GregorianCalendar();

        cal.setTime(firstDate);
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        int weeks = 0;
        while (!cal.getTime().after(secondDate)) {


            cal.add(Calendar.WEEK_OF_YEAR, 1);
            weeks++;
        }
        return weeks;
    }

    /**
     * Returns the same calendar day at 00:00:00.000 in the default time zone.
     */
    public static Date resetTime(Date date) {

        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        date = cal.getTime();
        return date;
    }
    /**
     * Today as dd-MM-yyyy in the default time zone and locale; every stored last_date uses this
     * form.
     */
    public String currentdate(){
        Date now = new Date();

        String DATE_FORMAT = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        System.out.println("Today is " + sdf.format(now));
        return sdf.format(now);
    }
    /**
     * Compares by year first and then by month number, so the day of the month never matters: any
     * two dates in the same month give 0.
     */
    public int monthchek(String firstdate, String seconddate){

        String current_month_str;
        String current_year_str;
        int current_month_in;
        int current_year_in;

        String past_month_str;
        String past_year_str;
        int past_month_in;
        int past_year_in;

        int montdiffrenc = 0;

        if (firstdate != null && seconddate!=null) {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date date1 = format.parse(firstdate);
                Date date2 = format.parse(seconddate);

                int month = getNumberOfMonths(date1,date2);

                //-----------< current Month and year >----------------------------------
                current_month_str = firstdate.substring(0,firstdate.lastIndexOf("-"));
                // For dd-MM-yyyy text the cut above keeps "dd-MM" and this one keeps "MM"; the
                // year is everything after the last hyphen.
                current_month_str = current_month_str.substring(current_month_str.lastIndexOf("-")+1 ,current_month_str.length());

                current_year_str = firstdate.substring(firstdate.lastIndexOf("-")+1 ,firstdate.length());

                current_month_in =  Integer.parseInt(current_month_str);
                current_year_in =  Integer.parseInt(current_year_str);
                Log.e("month", "> >  > >  current_month_in "+ current_month_in +" current_year_in "+ current_year_in);

                //-----------< past Month and year >----------------------------------
                past_month_str = seconddate.substring(0,seconddate.lastIndexOf("-"));
                past_month_str = past_month_str.substring(past_month_str.lastIndexOf("-")+1 ,past_month_str.length());
                past_year_str = seconddate.substring(seconddate.lastIndexOf("-")+1 ,seconddate.length());
                past_month_in =  Integer.parseInt(past_month_str);
                past_year_in =  Integer.parseInt(past_year_str);
                Log.e("month", "> >  > >  past_month_in "+ past_month_in +" past_year_in "+ past_year_in);

                // The year decides first; months are compared only when the years are equal.
                if(current_year_in < past_year_in){
                    //dateString1 is an earlier date than dateString2
                    // today month is smalear
                    montdiffrenc = 1;
                }
                else if(current_year_in > past_year_in){
                    //dateString1 is a later date than dateString2
                    //today date is grater than saved in map
                    montdiffrenc = -1;
                }
                else if(current_year_in == past_year_in){
                    if (current_month_in < past_month_in ) {
                        //dateString1 is an earlier date than dateString2
                        // today month is smalear
                        montdiffrenc = 1;
                    }
                    else if (current_month_in > past_month_in){
                        //dateString1 is a later date than dateString2
                        //today date is grater than saved in map
                        montdiffrenc = -1;
                    }
                    else if (current_month_in == past_month_in){
                        //they are the same
                        montdiffrenc = 0;
                    }
                }

                Log.e("month","> >  > >  FFFFFFFFFFFFACE Week   ++++++++++++++++++++++++++++++++++++++++++++++++++ month "+month +"  "+ montdiffrenc);


            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return montdiffrenc;
    }

    /**
     * Returns the whole months from fromDate to toDate by calendar fields, where Calendar.MONTH
     * counts from 0.
     */
    public static int getNumberOfMonths(Date fromDate,Date toDate){

        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        int fromDay = cal.get(Calendar.DAY_OF_MONTH);
        int fromMonth = cal.get(Calendar.MONTH);
        int fromYear = cal.get(Calendar.YEAR);

        cal.setTime(toDate);
        int toDay = cal.get(Calendar.DAY_OF_MONTH);
        int toMonth = cal.get(Calendar.MONTH); //confusing with SimpleDateFormat start month as 1 not 0
        int toYear = cal.get(Calendar.YEAR);

        System.out.println(" c1date:"+fromDay+" month:"+fromMonth+" year:"+fromYear);
        System.out.println(" c2date:"+toDay+" month:"+toMonth+" year:"+toYear);

        GregorianCalendar grCal = new GregorianCalendar();
        boolean fromLeapYear = grCal.isLeapYear(fromYear);
        boolean toLeapYear = grCal.isLeapYear(toYear);

//Calculate total month count from month difference
        int monthCount = (toYear - fromYear) * 12 + (toMonth - fromMonth);

//Fix for incomplete month or irregular month days
        if(toLeapYear && toMonth==1 && toDay==29){ //leap year fix
            // When toDate is day 29 of month index 1 in a leap year, 1 is added unless fromDate's
            // day is 28.
            monthCount+=(fromDay==28?0:1);
        }else if(fromLeapYear && fromMonth==1 && fromDay==29){ //leap year fix
            monthCount+=(toDay==28?0:1);
        }else{
            // 1 is added when the end day is before the start day; in the example above, 5 < 10
            // turns 2 into 3.
            monthCount+=(toDay>=fromDay ? 0 : 1);
        }
       return monthCount;

    }

}
