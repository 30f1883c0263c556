/*
 * Status subtype with public, settable title and subtitle fields; TYPE_STREAM copies SUCCESS's
 * value when the class loads, so it reads as active.
 */
package com.vmware.ixlerio.entity;

public class Badge extends Status {
	
	public String title;
	public String subtitle;
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

    public static int TYPE_STREAM = SUCCESS;

    public Badge(int value) {
        super(value);
    }
}
