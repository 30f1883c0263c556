/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.vmware.ixlerio.placeholder;

public class Shell {}
