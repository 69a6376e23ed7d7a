/*
 * Adds up the byte sizes of the given local files, descending into directories, and reports the
 * running total to a FilePropsLocalDialog. construct() recolors the dialog fields while counting
 * and restores the previous color when done. cancel() stops the walk after the current file.
 */
package com.evveno.redbird;

import EDU.oswego.cs.dl.util.concurrent.misc.SwingWorker;
import util.FileCreator;

import java.awt.Color;
import java.io.File;

public class LocalFileSizeWorker extends SwingWorker {

	private File [] files;
	private FilePropsLocalDialog dialog;
	/**
	 * Volatile because cancel() is called from another thread while construct() is walking.
	 */
	private volatile boolean cancelled = false;
	private long totalSize = 0;
	
	private final static Color warningColor = Color.RED;
	
	
	public LocalFileSizeWorker(File [] files, FilePropsLocalDialog parent){
		
		this.files = files;
		this.dialog = parent;
		
	} 	
	
	

	@Override
	protected Object construct() {
		
		Color originalTextColor =  dialog.updateFieldColors(warningColor);
		
		
		for (int i = 0; i < files.length; i++){
			
			getLocalFilesSize(files[i]);
			
			if(cancelled){
				break;
			}
			
			
		}
		
		dialog.updateFileSizeCalc(totalSize);
		
		dialog.updateFieldColors (originalTextColor);
		
		return "DONE";

	}

	
	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		super.interrupt();
		return true;
		
	}
	 
	
	
	@Override
	protected void finished() {
	}
	
	
	/**
	 * Directories add nothing themselves, only their files do. For example, files of 100 and 50
	 * bytes under a directory post totals of 100, then 150.
	 */
	public void getLocalFilesSize(File parent){
		
		if(parent.isDirectory()){
		
			File [] children = FileCreator.listFiles(parent);
			
			for (int i = 0; i < children.length; i++){
				
				File current = children[i];
				getLocalFilesSize(current);
				
				if(cancelled){
					return;
					
				}
				
			}
			
			return;
			
		} else {
			totalSize = totalSize + parent.length();
			dialog.updateFileSizeCalc(totalSize);
			
			
		}
		
		
		
	}

}
