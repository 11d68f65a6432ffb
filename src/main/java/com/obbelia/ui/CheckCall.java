/*
 * Shows a minimal interface call: main assigns a nested Imple to an Interface1 reference and calls
 * method, which prints one fixed line to standard output.
 */
package com.obbelia.ui;

public class CheckCall {
     
    //interface
    public interface Interface1{
        public void method();       
    }
     
    //implements the interface
    static class Imple implements Interface1{   
        @Override
        public void method() {
                       System.out.println("Imple.method1()");
        }
    }
     
    public static void main(String[] args) {
        Interface1 interface1 = new Imple();
        interface1.method();
    }
}
