package com.evveno.kex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Manages a set of channel streams and can optionally respond to events related
 *  to the channels which it manages.
 */
public class ChannelManager {
    
    /**
     *  Map containing the channels
     */
    private Hashtable channels = new Hashtable();
    
    /**
     *  Channel names in the order they were added.
     */
    private Vector order = new Vector();
    
    private String name;
    
    /** Creates a new instance of ChannelManager */
    public ChannelManager() {
    }
    
    public ChannelManager(String name) {
	this.name = name;
    }

    /**
     * Joins channel names with commas in the order they were added, with no trailing comma. With
     * no channels this gives an empty string.
     */
    public synchronized String joinNames() {

	StringBuffer joined = new StringBuffer();
	
	for( int i = 0 ; i <  order.size() ; i++) {
	    
	    Object name = order.elementAt(i);
	    
	    joined.append(name);

	    if(i < (order.size() - 1))
		joined.append(",");
	}
	
	return joined.toString();

    }

    public String getName() { return this.name;}
    
    public void setName(String name) {
	this.name = name;
    }

    public void handleRequest(String request) {
    }
    
    /**
     *  Returns the channel registered under the given name, or null.
     *
     *  @param   id      the channel name.
     */
    public synchronized ChannelStream getChannel(String id) {
        return (ChannelStream) channels.get(id);
    }
    
    public void handleData(String data, BaseSshException ex) {
    }

    public void handleError(String error, String msg) {
    }

    public void handleStatus(String channel, boolean up) {
    }

    public void handleEof(String channel) {
    }
    
    public void handleClose(String channel) {
    }

    public void reset() {
    }
    
    public void flush() {
    }
    
    
    /**
     *  Adds a channel under its own name. The channel will be closed by
     *  closeAll().
     *
     *  @param  channel  the channel class to be added
     */
    public final synchronized void addChannel(ChannelStream channel) {
        // The channel must not be null here. A channel whose name is null is dropped by the
        // overload below.
        addChannel(channel.getName(), channel);
    }
    
    /**
     *  Adds a named channel. The channel will be closed by closeAll().
     *  Null names or channels are ignored.
     *
     *  @param  name     the channel name
     *  @param  channel  the channel class to be added
     */
    public final synchronized void addChannel(String name, ChannelStream channel) {
        if(name == null || channel == null) {
            return;
        }
        
        // Adding a name that is already registered replaces the map entry but appends the name to
        // the order again.
        channels.put(name, channel);
	order.addElement(name);
    }
    
    /**
     *  Removes a channel. The channel will no longer be closed by
     *  closeAll().
     *
     *  @param  name     the channel name
     */
    public final synchronized void removeChannel(String name) {
        channels.remove(name);
	// Only the first matching entry is removed from the order.
	order.removeElement(name);
    }

    /**
     * Visits channels in hash table order, not insertion order. The channels stay registered after
     * they are closed.
     */
    public void closeAll() {
	
	Enumeration enu = channels.elements();
	while(enu.hasMoreElements())
	    ((ChannelStream)enu.nextElement()).close();
    }
    
}
