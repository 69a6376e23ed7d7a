package com.evveno.redbird;

import com.evveno.util.SizeUtil;
import com.evveno.util.DateUtil;
import ui.ThinletHelper;

import java.util.Comparator;
import java.util.Date;

/**
 * Class to be used as a comparator to sort rows in a Thinlet file list.
 * This version has constants to handle more specific sorting for
 * strings, byte size, date, and file type instead of just string.
 */
public class FileRowComparator implements Comparator {
	/**
	 * Whether to sort ascending or descending order
	 */
	private boolean ascending = false;
	
	/**
	 * Which column in the a thinlet list to sort
	 */
	private int column        = 0;
	
	/**
	 * To keep a reference to the thinlet panel
	 */
	private ThinletHelper thinlet = null;
	
	/**
	 * To hold the type of sort to perform
	 */
	private int sortType = STR_SORT_TYPE;
	
	/**
	 * Constant for a string sort type, strings are the default
	 */
	public static final int STR_SORT_TYPE       = 0;
	
	/**
	 * Constant for a size sort type, string is converted to a number of bytes and compared
	 */
	public static final int SIZE_SORT_TYPE      = 1;
	
	/**
	 * Constant for a numeric sort type
	 */
	public static final int NUM_SORT_TYPE       = 2;
	
	/**
	 * Constant for a date sort type, strings are converted to dates and compared
	 */
	public static final int DATE_SORT_TYPE      = 3;
	
	/**
	 * Constant for a file type sort type, the file name in column 0 is reversed and compared
	 */
	public static final int FILE_TYPE_SORT_TYPE = 4;
	
	/**
	 * Constructor.
	 *
	 * @param thinlet
	 *            the main Thinlet outer panel for accessing other components
	 * @param column
	 *            the column that is to be sorted
	 * @param ascending
	 *            a boolean to indicate sort order, true for ascending 
	 * @param sortType
	 *            the type of sort to perform
	 */
	public FileRowComparator(ThinletHelper thinlet, int column, boolean ascending, int sortType) {
		this.thinlet = thinlet;
		this.column  = column;
		this.ascending = ascending;
		this.sortType = sortType;
	}
	
	
	/**
	 * Reverse the order of a string so that names are compared
	 * from their end.
	 * 
	 * @param oldStr
	 *            the string to be reversed  
	 *            
	 * @return the reversed string
	 */
	private String reverseString(String oldStr) {		
		// A null name becomes an empty string so that compareTo never gets null.
		if(oldStr == null) {
			return "";
		}
		
		int strLen = oldStr.length();
		
		// array to copy to
		char[] newArr = new char[strLen];
		
		// get chars from old string
		char[] oldArr = oldStr.toCharArray();
		
		// reverse copy
		for(int i = 0; i < oldArr.length; i++) {
			// Example: "a.txt" becomes "txt.a", so names with the same ending sort next to each
			// other.
			newArr[strLen-(i+1)] = oldArr[i];
		}
		
		return new String(newArr);
	}
	
	
	/**
	 * Implementation of compare method in Comparator iface
	 * 
	 * @see java.util.Comparator#compare(T, T)
	 */
	public int compare(Object o1, Object o2) {
		// Both rows are read from the column fixed by the constructor.
		Object cell1 = thinlet.getItem(o1, column);
		Object cell2 = thinlet.getItem(o2, column);
		
		String cellStr1 = thinlet.getString(cell1, "text");
        String cellStr2 = thinlet.getString(cell2, "text");
        
        // values can be null under bad circumstances
        if(cellStr1 == null) {
        	// A null cell sorts first when ascending and last when descending; two null cells are equal.
        	return cellStr2 == null ? 0 : (ascending ? -1 : 1);
        }
        
		if(cellStr2 == null) {
			return ascending ? 1 : -1;
		}
		
        // Each branch multiplies by 1 for ascending order and by -1 for descending order.
        if(sortType == SIZE_SORT_TYPE) {
        	// this is a sort on the size column, convert to double and compare
			Double fileSizeObj1 = new Double(SizeUtil.parseSize(cellStr1));
			// Formatted sizes are parsed back to numbers. Example: "2 KB" and "900 B" compare by
			// their byte values, not as text.
			Double fileSizeObj2 = new Double(SizeUtil.parseSize(cellStr2));
			
        	// return the compare, in terms of the value of the byte size		
			return (ascending ? 1 : -1) * (fileSizeObj1.compareTo(fileSizeObj2));
        } else if(sortType == NUM_SORT_TYPE) {
        	// this is a sort on a numeric column, compare the values
			return (ascending ? 1 : -1) * (new Double(cellStr1).compareTo(new Double(cellStr2)));
        } else if(sortType == DATE_SORT_TYPE) {
        	// this is a sort on a date column, convert to Date and compare
			Date fileModDate1, fileModDate2;
			synchronized (DateUtil.class) { // both panes may sort at once; DateUtil shares one format
				fileModDate1 = DateUtil.parseDateTime(cellStr1, false);
				fileModDate2 = DateUtil.parseDateTime(cellStr2, false);
			}
			
        	// return the compare of the Date	
			return (ascending ? 1 : -1) * (fileModDate1.compareTo(fileModDate2));
        } else if(sortType == FILE_TYPE_SORT_TYPE) {
        	// this is a sort of the type column, use the reverse file name
        	// of column 0 so that names with the same ending group together
			Object tmpCell1 = thinlet.getItem(o1, 0);
			// The type sort ignores the chosen column and always reads the name in column 0.
			Object tmpCell2 = thinlet.getItem(o2, 0);
			
			String revCell1 = reverseString(thinlet.getString(tmpCell1, "text"));
			String revCell2 = reverseString(thinlet.getString(tmpCell2, "text"));
			
        	// return the compare of the reverse string	
			return (ascending ? 1 : -1) * (revCell1.compareTo(revCell2));
        }
        else {
        	// straight string comparison as the default type	
    		return (ascending ? 1 : -1) * (cellStr1.compareTo(cellStr2));
        }
	}
}
