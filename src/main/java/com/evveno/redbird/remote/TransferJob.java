package com.evveno.redbird.remote;

import java.util.ArrayList;

/**
 * Plain data for one transfer item (one row of the transfer tables). children holds nested TransferJob objects, which form a
 * tree.
 */
public class TransferJob
{
	public static final int TYPE_GROUP_COLLAPSED = 1;
	public static final int TYPE_GROUP_EXPANDED = 2;
	public static final int TYPE_FILE_IN_GROUP = 3;
	public static final int TYPE_FILE = 4;
	public static final int TYPE_FOLDER_IN_GROUP = 5;
	public static final int TYPE_FOLDER = 6;

	public static final int MODE_TEXT = 1;
	public static final int MODE_BINARY = 2;
	public static final int MODE_AUTOMATIC = 3;

	public String fileName;

	/** 1 collapsed group, 2 expanded group, 3 file in a group, 4 single file, 5 folder in a group, 6 single folder. */
	public int type;

	/** 1 text, 2 binary, 3 automatic. */
	public int transferMode;

	public int folderTransferMode;

	public int permissions;
	
	public String remoteDirectory;

	public String localDirectory;

	public long size;

	public long transferred;

	public long startTime;

	public long lastUpdateTime;

	public CopyParams options;

	public long id;

	/**
	 * Must hold only TransferJob objects, or toString fails with ArrayStoreException.
	 */
	public ArrayList children = new ArrayList();
	
	public static final int STATUS_WAITING = 0;
	
	public static final int STATUS_RUNNING = 1;
	
	public static final int STATUS_FINISHED = 2;
	
	public static final int STATUS_FAILED = 3;
	
	/**
	 * The status of the TransferJob: 0 waiting, 1 running, 2 finished, 3 failed.
	 */
	public int status = STATUS_WAITING;

		
	/**
	 * Fields are appended without separators, and permissions, startTime and lastUpdateTime are left out.
	 * Children are printed recursively, so the child tree must not contain cycles.
	 */
	public String toString()
	{
		StringBuffer buffRun = new StringBuffer();

        buffRun.append("TransferItemData: {");

        buffRun.append("fileName: " + fileName);

        buffRun.append("type: " + type);

        buffRun.append("transferMode: " + transferMode);

        buffRun.append("remoteDirectory: " + remoteDirectory);

        buffRun.append("localDirectory: " + localDirectory);

        buffRun.append("options: " + options);

        buffRun.append("size: " + size);

        buffRun.append("transferred: " + transferred);

        buffRun.append("status: " + status);

        buffRun.append("id: " + id);

        TransferJob[] tempCL = (TransferJob[]) children.toArray(new TransferJob[0]);

        buffRun.append("childTransItemCL: {");

        for(int i=0;i<tempCL.length;i++){
            buffRun.append(tempCL[i].toString());
        }

        buffRun.append("}\n}");

		return buffRun.toString();
	}

}
