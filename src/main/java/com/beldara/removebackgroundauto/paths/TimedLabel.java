/*
 * Mutable pair of a label and a timestamp; getTimestamp returns null until setTimestamp has been
 * called.
 */
package com.beldara.removebackgroundauto.paths;

public class TimedLabel {

	private Long timestamp;
	private String label;
	
	public Long getTimestamp(){
		return timestamp;
	}
	
	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	public void setLabel(String label){
		this.label=label;
	}
	
	public String getLabel(){
		return label;
	}
	

}
