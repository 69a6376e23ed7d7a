package com.evveno.redbird.remote;

import java.util.ArrayList;

/**
 * Plain data for one transfer item. childItems holds nested TransferJob objects, which form a
 * tree.
 */
public class TransferJob
{
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;
	public static final int TYPE_SIX = 6;

	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;

	public String fileName;

	public int nodeType;

	public int fileType;

	public int flags;
	
	public String remoteCWD;

	public String localCWD;

	public long totalToTransfer;

	public long totalTransferAlready;

	public long startTime;

	public long endTime;

	public CopyParams copyParam;

	public long guid;

	/**
	 * Must hold only TransferJob objects, or toString fails with ArrayStoreException.
	 */
	public ArrayList childItems = new ArrayList();
	
	public static final int STATUS_0 = 0;
	
	public static final int STATUS_1 = 1;
	
	public static final int STATUS_2 = 2;
	
	public static final int STATUS_3 = 3;
	
	/**
	 * The status of the TransferJob (one of the STATUS_ constants).
	 */
	public int transferStatus = STATUS_0;

		
	/**
	 * Fields are appended without separators, and flags, startTime and endTime are left out.
	 * Children are printed recursively, so the child tree must not contain cycles.
	 */
	public String toString()
	{
		StringBuffer buffRun = new StringBuffer();

        buffRun.append("TransferItemData: {");

        buffRun.append("fileName: " + fileName);

        buffRun.append("nodeType: " + nodeType);

        buffRun.append("fileType: " + fileType);

        buffRun.append("remoteCWD: " + remoteCWD);

        buffRun.append("localCWD: " + localCWD);

        buffRun.append("copyParam: " + copyParam);

        buffRun.append("totalToTransfer: " + totalToTransfer);

        buffRun.append("totalTransferAlready: " + totalTransferAlready);

        buffRun.append("transferStatus: " + transferStatus);

        buffRun.append("guid: " + guid);

        TransferJob[] tempCL = (TransferJob[]) childItems.toArray(new TransferJob[0]);

        buffRun.append("childTransItemCL: {");

        for(int i=0;i<tempCL.length;i++){
            buffRun.append(tempCL[i].toString());
        }

        buffRun.append("}\n}");

		return buffRun.toString();
	}

}
