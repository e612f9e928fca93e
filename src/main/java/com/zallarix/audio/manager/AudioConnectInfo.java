package com.zallarix.audio.manager;

/**
 * What the engine needs to join a voice channel, filled from the voice server's enter-group reply
 * (AudioEnterGroupProtocol): the channel, the voice server's address (the first entry of its AS
 * list), and the user id and check code the engine authenticates with. The call fields, which no
 * caller sets, give the values VoiceEngineManager starts with.
 */
public class AudioConnectInfo {
    private int networkType = -1;
    private int callMode = -1;
    private int channelId;
    private int channelServerId;
    private int imServerId;
    private int uid;
    private int gamesId;
    private String checkCode;
    private String ip;
    private int port;
    private String dgwServers;

    /** -1 asks VoiceEngineManager.startCall to detect it (1 Wi-Fi, 2 2G, 3 3G, 4 LTE). */
    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getCallNumber() {
        return "";
    }

    public String getCallName() {
        return "";
    }

    public String getCallToken() {
        return null;
    }

    public int getCallDirection() {
        return -1;
    }

    public int getCallState() {
        return -1;
    }

    public int getCallSource() {
        return -1;
    }

    public int getCallMode() {
        return callMode;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public int getCallFlag() {
        return 0;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelServerId() {
        return channelServerId;
    }

    public void setChannelServerId(int channelServerId) {
        this.channelServerId = channelServerId;
    }

    public void setImServerId(int imServerId) {
        this.imServerId = imServerId;
    }

    /** The engine logs in as the SDK's user id. */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return String.valueOf(uid);
    }

    /** The check code (sign id) of the enter-group reply is the engine's password. */
    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getPassword() {
        return checkCode;
    }

    public int getGamesId() {
        return gamesId;
    }

    public void setGamesId(int gamesId) {
        this.gamesId = gamesId;
    }

    /** Voice server IP; null until the reply names one, and then no call is started. */
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDgwServers(String dgwServers) {
        this.dgwServers = dgwServers;
    }
}
