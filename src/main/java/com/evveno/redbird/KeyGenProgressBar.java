/*
 * Reports key generation progress as a 0 to 100 percentage on a Thinlet progress component.
 */
package com.evveno.redbird;

import ui.ThinletHelper;

public class KeyGenProgressBar implements com.evveno.util.ProgressListener{
	private ThinletHelper thinlet;
	private Object progressComponent;
	private int maxValue;
	
	public KeyGenProgressBar(ThinletHelper thinlet, Object progressComponent, int maxValue) {
		this.thinlet=thinlet;
		this.progressComponent=progressComponent;
		this.thinlet.setInteger(this.progressComponent, "value",0);
		this.maxValue=maxValue;
	}
	
	/**
	 * Scales position against maxValue, for example 50 of 200 gives 25; values above 100 are
	 * capped at 100.
	 */
	public void progress(long position) {
		double value=(new Long(position)).doubleValue();
		value=(value/this.maxValue)*100;
		if (value>100) value=100;
		thinlet.setInteger(this.progressComponent,"value",(int)value);	
	}
}
