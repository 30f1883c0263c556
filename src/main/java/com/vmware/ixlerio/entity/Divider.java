/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.vmware.ixlerio.entity;

public class Divider {}
