package com.vmware.socialcast.ui.stream.supportClasses;

/**
 * Plain holder for three strings. Every field starts null and the setters accept null, so readers
 * must check before use.
 */
public class TextTriple {
	
	private String labelA;
	private String labelB;
	private String labelC;

	/**
	 * @return the labelA
	 */
	public String getLabelA() {
		return labelA;
	}
	/**
	 * @param labelA the labelA to set
	 */
	public void setLabelA(String labelA) {
		this.labelA = labelA;
	}
	/**
	 * @return the labelB
	 */
	public String getLabelB() {
		return labelB;
	}
	/**
	 * @param labelB the labelB to set
	 */
	public void setLabelB(String labelB) {
		this.labelB = labelB;
	}
	/**
	 * @return the labelC
	 */
	public String getLabelC() {
		return labelC;
	}
	/**
	 * @param labelC the labelC to set
	 */
	public void setLabelC(String labelC) {
		this.labelC = labelC;
	}

}
