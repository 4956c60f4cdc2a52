/*
 * A checked exception whose message always begins with a fixed initialization label, followed by
 * the caller's detail when one is given.
 */
package org.galnetia.eaintegration.utilities;

public class InitializationException extends Exception {

    public InitializationException() {
        super("Initialization Error");
    }

    public InitializationException(String errMsg) {
        super("Initialization Error: " + errMsg);
    }
}
