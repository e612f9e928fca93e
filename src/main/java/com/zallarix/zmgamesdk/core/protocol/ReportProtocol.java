/*
 * Submits a report over command 0x4a8 and tells a caller-supplied Callback2 whether the server
 * accepted it. send copies the ReportInfo fields onto the shared handler before sending.
 * writeRequest writes them as an int, two bytes, two strings and an int. The reply's first byte
 * decides the outcome: 0 calls onSuccess, and anything else calls onFailure.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.report.ReportInfo;

public class ReportProtocol extends ProtocolHandler {

	private int reportedId;
	private byte objectType;
	private byte reportState;
	private String reportInfo;
	private String reportDesc;
	private int reportTarget;
	/**
	 * Static, so it is shared by every instance and replaced on each send call; a reply reaches
	 * the callback of the latest send.
	 */
	private static Callback2 callback;
	
	public ReportProtocol(SDKCore client) {
		super(0x4a8, client);
	}	
	
	public static void send(SDKCore client, ReportInfo info, Callback2 callback2) {
		ReportProtocol p = (ReportProtocol) client.getDataStore().getProtocol(0x4a8);
		p.reportedId = info.getRepObject();
		p.objectType = info.getObjType();
		p.reportState = info.getRepType();
		p.reportInfo = info.getRepInfo();
		// The image URL from ReportInfo goes out as the second string field.
		p.reportDesc = info.getImageUrl();
		p.reportTarget = info.getReportId();
		p.send();
		callback = callback2;
		
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		Logger.debug("send Report: " + toString());
		
		writer.writeInt(reportedId);
		writer.writeByte(objectType);
		writer.writeByte(reportState);
		writer.writeUtf8String(reportInfo);
		writer.writeUtf8String(reportDesc);
		writer.writeInt(reportTarget);
		
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		byte result = reader.readByte();
		// The remaining reply fields are read in the order id, type, info and are used only in
		// this log line.
		Logger.debug("0x4a8 result: " + result + " reportedId: " + reader.readInt() + " objectType: " + reader.readByte() + " reportInfo: " + reader.readUtf8String());
		
		if(result == 0){
			callback.onSuccess();
		}else{
			callback.onFailure();	
		}
	}
	
	/**
	 * Result listener passed to send; one of its two methods runs for each reply.
	 */
	public interface Callback2 {
		void onSuccess();
		
		void onFailure();
	}
}
