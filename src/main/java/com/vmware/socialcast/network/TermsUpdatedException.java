/*
 * Checked REST failure; its package-private constructor lets only this package's code create it.
 */
package com.vmware.socialcast.network;

public class TermsUpdatedException extends RestException {
    TermsUpdatedException(String message) {
        super(message);
    }
}
