/*
 * A participant is content with only the inherited name; LabeledItem builds on it.
 */
package com.vmware.socialcast.model;

public class Participant extends BaseContent {
}
