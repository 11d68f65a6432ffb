/*
 * Captures standard output while CheckCall.main runs and expects exactly one trimmed line,
 * Imple.method1(); the finally block restores System.out even if main throws.
 */
package com.obbelia.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CheckCallTest {

    @Test
    public void mainCallsTheImplementationThroughTheInterface() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            CheckCall.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Imple.method1()", printed.toString().trim());
    }
}
