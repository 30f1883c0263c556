/*
 * Callback an activity implements so that a presenter can close it.
 */
package com.vmware.socialcast.ui.user.activities;

interface ActivityFinisher {
    public void onBack();
}
