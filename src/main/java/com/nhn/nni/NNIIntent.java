package com.nhn.nni;

/**
 * The actions of the intents between the NNI service, which keeps the push connection, and the
 * app: what the service hands the app (a registration's answer, a message, an event) and what the
 * app asks of it.
 */
public class NNIIntent {
	public static final String ACTION_FROM_NNI_REGISTRATION = "com.nhn.nni.intent.FROM_NNI_REGISTRATION";
	public static final String ACTION_FROM_NNI_MESSAGE = "com.nhn.nni.intent.FROM_NNI_MESSAGE";
	public static final String ACTION_FROM_NNI_EVENT = "com.nhn.nni.intent.FROM_NNI_EVENT";
	public static final String ACTION_CHECK_KEEPALIVE = "com.nhn.nni.intent.CHECK_KEEPALIVE";
}
