package com.vmware.socialcast.model;

/**
 * Common content fields
 */
public class BaseContent {

    protected String name;

}
