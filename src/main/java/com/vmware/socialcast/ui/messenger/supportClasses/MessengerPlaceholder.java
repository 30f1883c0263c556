/*
 * Declares a public class with no fields, no declared constructors and no methods.
 */
package com.vmware.socialcast.ui.messenger.supportClasses;

public class MessengerPlaceholder {
}
