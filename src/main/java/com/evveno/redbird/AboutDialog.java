/*
 * Shows a modal about box whose text area holds a fixed notice, followed by a list of Java
 * runtime, user and operating-system properties. After the base show call, show builds this text
 * and places it in the component that lookUpXMLCompNodes found. setActionHandlers wires the close
 * button to closeCancel by name, and closeCancel closes the dialog.
 */
package com.evveno.redbird;

import java.io.IOException;
import ui.ThinletHelper;

public class AboutDialog extends SCPThinDialog
{
    private Object closeButton = null;
    private Object aboutText = null;

    /**
     * Creates a new instance of AboutDialog
     */
    public AboutDialog(ThinletHelper thinletHelper)
    {
        // The layout is loaded from aboutDialog.xml, and the last argument is the dialog name
        // passed to the base class.
        super(thinletHelper, true, "aboutDialog.xml", "AboutDialog");
    }

    /**
     * This methods displays the dialog and starts listening for ui events.
     */
    public void show() throws IOException
    {
        // aboutText is only written below, after the base dialog is shown. It relies on
        // lookUpXMLCompNodes having already set the field.
        super.show();

        // System.getProperty returns null when a property is absent, and the concatenation below
        // then prints "null" for that entry.
        String jVers = System.getProperty("java.version");
        String jVendor = System.getProperty("java.vendor");
        String jvmVers = System.getProperty("java.vm.specification.version");
        String jvmVendor = System.getProperty("java.vm.specification.vendor");
        String jvmImp = System.getProperty("java.vm.version");
        String jRuntime = System.getProperty("java.specification.name");
        String jvmName = System.getProperty("java.vm.name");
        String jHome = System.getProperty("java.home");
        String jRVers = System.getProperty("java.runtime.version");
        String jSpecVers = System.getProperty("java.specification.version");
        String userName = System.getProperty("user.name");
        String userTimezone = System.getProperty("user.timezone");
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");

        // The legal notice is fixed and ends with a line of asterisks that separates it from the
        // system details.
        String aboutString = "Red Bird SFX, SCP and SFTP client for all operating systems. \n" +
            "Copyright 2003-2009 Example Software, a division of Sample Holdings LLC. \n" +
            "All rights reserved.\n\n" +
            "Warning: This computer program is protected by copyright law and " +
            "international treaties. Unauthorized reproduction or distribution of " +
            "this program, or any portion of it, may result in severe civil and " +
            "criminal penalties, and will be prosecuted to the maximum extent " +
            "possible under the law.\n" +
            "See the accompanying End-User License Agreement (EULA) or http://vendor.example for licensing terms.\n\n" +
            "**********************************************************\n";
        // Each entry takes its own line in a "Label: value" form, in the order in which the
        // properties were read above.
        aboutString += "System Information\n\n";
        aboutString += "Java Version: "+jVers+"\n";
        aboutString += "Java Home: "+jHome+"\n";
        aboutString += "Java Vendor: "+jVendor+"\n";
        aboutString += "JVM Version: "+jvmVers+"\n";
        aboutString += "JVM Vendor: "+jvmVendor+"\n";
        aboutString += "JVM Implementation Version: "+jvmImp+"\n";
        aboutString += "Java Runtime: "+jRuntime+"\n";
        aboutString += "Java VM: "+jvmName+"\n";
        aboutString += "Java Runtime Version: "+jRVers+"\n";
        aboutString += "Java Specification Version: "+jSpecVers+"\n";
        aboutString += "User: "+userName+"\n";
        aboutString += "Timezone: "+userTimezone+"\n";
        aboutString += "Operating System: "+osName+"\n";
        aboutString += "OS Architecture: "+osArch+"\n";
        

        //fill the text area with the about text
        thinlet.setString(aboutText, "text", aboutString);
    }

    /**
     * Looks up the ui components that are used by this class.
     */
    public void lookUpXMLCompNodes()
    {
        // Components are found by the names given in the dialog layout, so renaming them in either
        // place breaks this lookup.
        closeButton = thinlet.find(dialog, "btn_Close");
        aboutText = thinlet.find(dialog, "ta_About");
    }

    /**
     * Sets the method handlers to the different ui elements of the dialog.
     */
    public void setActionHandlers()
    {
        // The handler is named as a string, so it must keep matching the closeCancel method below.
        thinlet.setMethod(closeButton, "action", "closeCancel()", dialog, this);
    }

    /**
     * Closes the dialog.
     */
    public void closeCancel()
    {
        // Closes the dialog without changing any other state.
        close();
    }
}
