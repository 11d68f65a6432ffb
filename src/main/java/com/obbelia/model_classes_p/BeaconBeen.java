/*
 * Holds two int values and two String values for one object, set together through the constructor
 * and then read or replaced one at a time through plain getters and setters with no checks.
 */
package com.obbelia.model_classes_p;

public class BeaconBeen {

    /**
     * Package-private, so code in this package can also read and write them directly, bypassing
     * the setters.
     */
    int test,validity;
    String firstTimeUser,firstTimeCustomer;

    public BeaconBeen(int test,int validity,String firstTimeUser,String firstTimeCustomer ){
        this.test=test;
        this.validity=validity;
        this.firstTimeUser=firstTimeUser;
        this.firstTimeCustomer=firstTimeCustomer;
    }

    public int getTest() {
        return test;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getFirstTimeUser() {
        return firstTimeUser;
    }

    public void setFirstTimeUser(String firstTimeUser) {
        this.firstTimeUser = firstTimeUser;
    }

    public String getFirstTimeCustomer() {
        return firstTimeCustomer;
    }

    public void setFirstTimeCustomer(String firstTimeCustomer) {
        this.firstTimeCustomer = firstTimeCustomer;
    }
}
