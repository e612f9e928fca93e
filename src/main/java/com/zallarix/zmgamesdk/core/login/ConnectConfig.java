/*
 * Holds one resolved NsResolver address together with candidate address and host lists for a
 * connection; the constructor stores the values as given, so either getter may return null.
 */
package com.zallarix.zmgamesdk.core.login;

import android.support.annotation.Nullable;

import java.util.List;

class ConnectConfig {
	private NsResolver.NsAddress endpoint = null;
	private List<NsResolver.NsAddress> endpoints = null;
	private List<String> hosts = null;
	private List<String> backupHosts = null;

	ConnectConfig(NsResolver.NsAddress endpoint, List<NsResolver.NsAddress> endpoints, List<String> hosts, List<String> backupHosts) {
		this.endpoint = endpoint;
		this.endpoints = endpoints;
		this.hosts = hosts;
		this.backupHosts = backupHosts;
	}

	@Nullable
	NsResolver.NsAddress getEndpoint() {
		return endpoint;
	}

	@Nullable
	List<NsResolver.NsAddress> getEndpoints() {
		return endpoints;
	}
}
